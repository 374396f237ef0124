/*
 * Runs the home screen: wallet balances, three shimmer-loaded lists (services, affiliate
 * departments and quick links), and entry points to the payout, fund request, commission
 * settlement, AEPS and MATM flows. Each click calls a HomeVM method, and the matching LiveData
 * observer registered in addObservers then renders data, opens a bottom sheet or starts another
 * activity. The isHomeApiLoading flag is shared state that decides whether the view model's
 * loading signal shows the full-screen loader or leaves progress to the shimmers. MATM results
 * come back through onActivityResult with request code 5001, and AEPS results arrive as EventBus
 * JSONObject events while the fragment is started. Both kinds of result are merged with values
 * saved at launch and sent back to the view model.
 */
package com.app.quick2pay.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.app.quick2pay.R
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.base.BaseAdapter
import com.app.quick2pay.base.BaseFragment
import com.app.quick2pay.databinding.FragmentHomeBinding
import com.app.quick2pay.databinding.ItemHomeServicesBinding
import com.app.quick2pay.databinding.ItemHomeServicesChildBinding
import com.app.quick2pay.databinding.LayoutBottomAddBankBinding
import com.app.quick2pay.databinding.LayoutBottomCommissionSettleBinding
import com.app.quick2pay.databinding.LayoutBottomSheetFingMatmBinding
import com.app.quick2pay.model.AFDepartment
import com.app.quick2pay.model.AepsInitiate
import com.app.quick2pay.model.BankAccount
import com.app.quick2pay.model.CategoryListItem
import com.app.quick2pay.model.ExtraService
import com.app.quick2pay.model.FundBankModel
import com.app.quick2pay.model.ServiceModel
import com.app.quick2pay.model.TransferMode
import com.app.quick2pay.ui.ContactUs
import com.app.quick2pay.ui.MainActivity
import com.app.quick2pay.ui.affliate.AffiliateProduct
import com.app.quick2pay.ui.bbps.BbpsProviderList
import com.app.quick2pay.ui.payout.ActivityBenList
import com.app.quick2pay.ui.quicklink.QuickLinkAll
import com.app.quick2pay.ui.recharge.ActivityEnterNumber
import com.app.quick2pay.util.Print
import com.app.quick2pay.util.extension.gone
import com.app.quick2pay.util.extension.isBlank
import com.app.quick2pay.util.extension.getStringVal
import com.app.quick2pay.util.extension.loadNetworkImage
import com.app.quick2pay.util.extension.openActivity
import com.app.quick2pay.util.extension.setImgDrawable
import com.app.quick2pay.util.extension.setSafeOnClickListener
import com.app.quick2pay.util.extension.shouldVisible
import com.app.quick2pay.util.extension.tryCatchBlock
import com.app.quick2pay.util.extension.visible
import com.app.quick2pay.util.extension.getString
import com.app.quick2pay.viewmodels.HomeVM
import com.birjuvachhani.locus.observeOnce
import com.google.android.material.bottomsheet.BottomSheetDialog
import ipayaeps.mobile.sdk.ui.IPayAepsMainActivity
import ipayaeps.mobile.sdk.util.extensions.aepsSdkCustomTab
import ipaymatm.mobile.sdk.ui.XMatmTxn
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class HomeFrag : BaseFragment() {

    /**
     * Assigned in onViewCreated. onResume runs after that, so its getBalance call always finds it
     * set.
     */
    lateinit var viewModel: HomeVM
    /**
     * Saved when the AEPS initiate response arrives. onAepsSdkResponse reads its clientRefId and
     * mobileNo to fill in a result that has no "data" object.
     */
    private lateinit var aepsInitiateModel: AepsInitiate
    /**
     * Transaction type for the next MATM launch. fingMatmTxnBottomSheet resets it to "BE", and the
     * radio buttons switch it between "BE" and "CW". It is passed to the SDK and used again as a
     * fallback in onActivityResult.
     */
    private var matmTxnType = "BE"
    /**
     * Stays "0" for "BE". For "CW" it holds the amount typed in the sheet, which must be at least
     * 10.
     */
    private var matmTxnAmount = "0"
    /**
     * Set from the initiate response before the MATM activity starts, so onActivityResult can add
     * it when the SDK result lacks clientRefId.
     */
    private lateinit var matmClientRefId: String
    private lateinit var binding: FragmentHomeBinding
    /**
     * When true, the view model's loading events are ignored because shimmers show progress
     * instead. Flows that need the blocking loader (AEPS, MATM, payout) set it to false before
     * calling the view model.
     */
    private var isHomeApiLoading: Boolean = true

    override fun onResume() {
        super.onResume()
        viewModel.getBalance()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[HomeVM::class.java]
        binding.tvSAddress.text = AppPref.getValue("address")
        binding.tvSName.text = AppPref.getValue("user_name")
        addObservers()
        binding.tvTxnReportBtn.setOnClickListener { showReportListBottomSheetExt() }
        binding.secCommission.setOnClickListener { commissionWalletSettlementDialog() }
        binding.secMoveFund.setOnClickListener { openPayoutDialog() }
        binding.secAddFund.setOnClickListener { viewModel.getFundBankList() }
        binding.imgSupport.setOnClickListener { openActivity(ContactUs::class.java) }

    }

    /**
     * type "1" switches the services shimmer and "3" the quick-link shimmer. Any other value, "2"
     * in practice, switches the affiliate shimmer. Each call flips the flag for all sections, so
     * the first of the three responses to arrive sets it to false.
     */
    private fun showShimmerLoader(isShow: Boolean, type: String) {
        if (!isShow) {
            // Ends the pull-to-refresh spinner when any section finishes.
            binding.secSwipe.isRefreshing = false
        }
        isHomeApiLoading = isShow
        if (type == "1") {
            binding.secShimmer.shouldVisible(isShow)
            binding.secShimmer.showShimmer(isShow)
            binding.rvService.shouldVisible(!isShow)
        } else if (type == "3") {
            binding.secShimmerExtraService.shouldVisible(isShow)
            binding.secShimmerExtraService.showShimmer(isShow)
            binding.secServiceLink.rvItems.shouldVisible(!isShow)

        } else {
            binding.secShimmerBooking.shouldVisible(isShow)
            binding.secShimmerBooking.showShimmer(isShow)
            binding.rvAfService.shouldVisible(!isShow)
        }
    }


    /**
     * Registers every observer first and fires the three list requests last, from
     * callServiceAndAffiliate.
     */
    private fun addObservers() {
        vmErrorAndValidation(viewModel)
        viewModel.loading.observe(viewLifecycleOwner) {
            if (!isHomeApiLoading) {
                if (it) showLoading() else hideLoading()
            }
        }
        // A swipe reloads the balance and all three lists, showing their shimmers again.
        binding.secSwipe.setOnRefreshListener {
            viewModel.getBalance()
            callServiceAndAffiliate()
        }
        viewModel.servicesRes.observe(viewLifecycleOwner) {
            showShimmerLoader(false, "1")
            initServiceList(it)
        }
        viewModel.departmentRes.observe(viewLifecycleOwner) {
            showShimmerLoader(false, "2")
            initAffiliateDepList(it)
        }
        viewModel.extraServiceRes.observe(viewLifecycleOwner) {
            showShimmerLoader(false, "3")
            initExtraServiceList(it)
        }
        // Starts the AEPS SDK screen with the credentials from the initiate call. Its result comes
        // back as an EventBus event, not through onActivityResult.
        viewModel.aepsInitiateRes.observe(viewLifecycleOwner) {
            aepsInitiateModel = it
            val i = Intent(requireActivity(), IPayAepsMainActivity::class.java).apply {
                putExtra("mobile", it.mobileNo)
                putExtra("appId", it.appId)
                putExtra("appSecret", it.appSecret)
                putExtra("clientRefId", it.clientRefId)

            }
            startActivity(i)
        }
        viewModel.matmInitiateRes.observe(viewLifecycleOwner) {
            // Concatenating with "" turns a null clientRefId into the text "null", so the lateinit
            // field is always assigned.
            matmClientRefId = "" + it.clientRefId
            val intent = Intent(requireActivity(), XMatmTxn::class.java).apply {
                putExtra("merchantCode", it.merchantCode)
                putExtra("mobile", it.mobileNo)
                putExtra("appId", it.appId)
                putExtra("appSecret", it.appSecret)
                putExtra("clientRefId", it.clientRefId)
                putExtra("txnType", matmTxnType)
                putExtra("amount", matmTxnAmount)
            }
            // 5001 is the request code that onActivityResult checks to recognise the MATM result.
            startActivityForResult(intent, 5001)
        }
        viewModel.walletBalRes.observe(viewLifecycleOwner) {
            // The element starts at 0.0 and is handed to walletTotalBalanceBlock so the total can
            // be written into it. If nothing writes it, "₹ 0.0" is shown.
            val totalBalance = Ref.DoubleRef()
            tryCatchBlock(walletTotalBalanceBlock(totalBalance, it))
            binding.tvTotalBal.text = "₹ ${totalBalance.element}"
            binding.tvReward.text = "${it.rewardWallet}"
            binding.tvCommissionWallet.text = "${it.commissionWallet}"
            binding.tvAepsWallet.text = "₹ ${it.aepsBalance}"
            binding.tvMainWallet.text = "₹ ${it.mainWallet}"

        }
        // A new-remitter response reopens the payout sheet with its info message shown.
        viewModel.newRemitterRes.observe(viewLifecycleOwner) {
            openPayoutDialog(true, it)
        }
        // Chain: after registration succeeds, the beneficiary list is requested, and benListRes
        // then opens ActivityBenList for that mobile.
        viewModel.remitterRegisterSuccess.observe(viewLifecycleOwner) {
            showToast(it.message, 1)
            viewModel.getBenList(it.status)
        }
        viewModel.benListRes.observe(viewLifecycleOwner) {
            val i = Intent(requireActivity(), ActivityBenList::class.java)
            i.putExtra("mobile", it.mobile)
            startActivity(i)
        }
        // The Add Fund button only fetches banks and transfer modes. The dialog opens when that
        // pair arrives here.
        viewModel.fundBankRes.observe(viewLifecycleOwner) { loadFundRequestDialog(it) }
        viewModel.fundRequestRes.observe(viewLifecycleOwner) {
            showErrorDialog(it, 2)
        }

        viewModel.commissionSettlementRes.observe(viewLifecycleOwner) {
            showErrorDialog(it, 2)
        }
        // After a bank is added, the settlement sheet is built again so the user can pick the new
        // bank.
        viewModel.addUserBankRes.observe(viewLifecycleOwner) {
            showToast(it, 1)
            commissionWalletSettlementDialog()
        }
        callServiceAndAffiliate()
    }

    /**
     * Shows all three shimmers and sends the three requests. Each observer hides its own shimmer
     * when its data arrives.
     */
    private fun callServiceAndAffiliate() {
        isHomeApiLoading = true
        showShimmerLoader(true, "1")
        viewModel.getServices()
        showShimmerLoader(true, "2")
        viewModel.getDepartment()
        showShimmerLoader(true, "3")
        viewModel.getExtraService()

    }

    /**
     * Each outer row is one service group with a nested horizontal list of its sub-services.
     */
    private fun initServiceList(serviceList: List<ServiceModel>) {
        val serviceAdapter = BaseAdapter<ServiceModel>()
        serviceAdapter.setListOfItems(serviceList)
        serviceAdapter.setHolderBinding { item, p, viewBinding ->
            val itemBinding = viewBinding as ItemHomeServicesBinding
            itemBinding.tvServiceHeader.text = item.serviceName
            // Hidden first because rows are reused. The "more" label reappears only when a group
            // has more than 5 sub-services, for example 6.
            itemBinding.tvServiceMore.gone()
            if (item.subService.isNullOrEmpty()) {
                // An empty adapter is still set, so a reused row does not keep the previous
                // group's items.
                initServiceItemList(mutableListOf(), itemBinding.rvItems)
            } else {
                if (item.subService.size > 5) itemBinding.tvServiceMore.visible()
                initServiceItemList(item.subService, itemBinding.rvItems)
            }
            itemBinding.tvServiceMore.setOnClickListener {
                (requireActivity() as? MainActivity)?.selectFragment(R.id.service, p)
            }
        }
        serviceAdapter.setViewHolder { parent ->
            ItemHomeServicesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        }

        binding.rvService.adapter = serviceAdapter
    }

    /**
     * Builds the nested adapter for one row. A tap on an item goes to serviceClickHandler with
     * that item.
     */
    private fun initServiceItemList(serviceItemList: List<ServiceModel>, rv: RecyclerView) {
        val serviceItemsAdapter = BaseAdapter<ServiceModel>()
        serviceItemsAdapter.setListOfItems(serviceItemList)
        serviceItemsAdapter.setHolderBinding { item, p, viewBinding ->
            val itemBinding = viewBinding as ItemHomeServicesChildBinding
            itemBinding.imgIcon.loadNetworkImage(item.iconUrl)
            itemBinding.tvServiceMore.text = item.serviceName
            itemBinding.root.setOnClickListener { serviceClickHandler(item) }
        }
        serviceItemsAdapter.setViewHolder { parent ->
            ItemHomeServicesChildBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        }
        rv.adapter = serviceItemsAdapter
    }

    private fun initAffiliateDepList(serviceList: List<AFDepartment>) {
        val serviceAdapter = BaseAdapter<AFDepartment>()
        serviceAdapter.setListOfItems(serviceList)
        serviceAdapter.setHolderBinding { item, p, viewBinding ->
            val itemBinding = viewBinding as ItemHomeServicesBinding
            itemBinding.tvServiceHeader.text = item.label
            // A null or empty category list gets an empty adapter, for the same reason as the
            // service rows.
            if (item.categoryList.isNullOrEmpty()) {
                initDepartmentItemList(mutableListOf(), itemBinding.rvItems)
            } else {
                initDepartmentItemList(item.categoryList, itemBinding.rvItems)
            }
            itemBinding.tvServiceMore.setOnClickListener {
                (requireActivity() as? MainActivity)?.selectFragment(R.id.affiliate, p, true)
            }
        }
        serviceAdapter.setViewHolder { parent ->
            ItemHomeServicesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        }
        binding.rvAfService.adapter = serviceAdapter
    }

    private fun initExtraServiceList(serviceList: List<ExtraService>) {
        // With no quick links the whole section is hidden and no adapter is set.
        if (serviceList.isEmpty()) {
            binding.secQuickLink.gone()
        } else {
            binding.secQuickLink.visible()
            binding.secServiceLink.tvServiceHeader.text = "Quick Links"
            val rv = binding.secServiceLink.rvItems
            // Same more-than-5 rule as the service groups. "View all" opens QuickLinkAll.
            binding.secServiceLink.tvServiceMore.shouldVisible(serviceList.size > 5)
            binding.secServiceLink.tvServiceMore.setOnClickListener {
                val i = Intent(requireActivity(), QuickLinkAll::class.java)
                startActivity(i)
            }
            val serviceAdapter = BaseAdapter<ExtraService>()
            serviceAdapter.setListOfItems(serviceList)
            serviceAdapter.setHolderBinding { item, p, viewBinding ->
                val itemBinding = viewBinding as ItemHomeServicesChildBinding
                // Items with a blank image get a bundled browser icon. Otherwise the image name is
                // appended to the view model's base link, e.g. base "B" and image "x.png" give
                // "B/x.png".
                if (item.image.isBlank()) {
                    itemBinding.imgIcon.setImgDrawable(R.drawable.ic_browser)
                } else {
                    val url = "${viewModel.extraServiceLink}/${item.image}"
                    Print.P("url : $url")
                    itemBinding.imgIcon.loadNetworkImage(url)
                }
                itemBinding.tvServiceMore.text = item.title
                itemBinding.root.setOnClickListener {
                    // A blank redirectUrl makes the tap do nothing. Otherwise the URL opens
                    // through the SDK's custom-tab helper.
                    if (!item.redirectUrl.isBlank()) {
                        aepsSdkCustomTab("" + item.redirectUrl, requireActivity())
                    }
                }
            }
            serviceAdapter.setViewHolder { parent ->
                ItemHomeServicesChildBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            }

            rv.adapter = serviceAdapter
        }

    }

    private fun initDepartmentItemList(serviceItemList: List<CategoryListItem>, rv: RecyclerView) {
        val serviceItemsAdapter = BaseAdapter<CategoryListItem>()
        serviceItemsAdapter.setListOfItems(serviceItemList)
        serviceItemsAdapter.setHolderBinding { listItem, p, viewBinding ->
            val itemBinding = viewBinding as ItemHomeServicesChildBinding
            itemBinding.imgIcon.loadNetworkImage("https://images.incomeowl.in/incomeowl/${listItem.img}")
            itemBinding.tvServiceMore.text = listItem.label
            itemBinding.root.setOnClickListener {
                // Exact, case-sensitive label match. Only "Insurance" is blocked with a toast.
                if (listItem.label == "Insurance") {
                    showToast("Under Development", 2)
                } else {
                    val i = Intent(requireActivity(), AffiliateProduct::class.java).apply {
                        // Both extras are built with string templates, so a null label or id is
                        // sent as the text "null".
                        putExtra("title", "${listItem.label}")
                        putExtra("depId", "${listItem.id}")
                    }
                    startActivity(i)
                }
            }
        }
        serviceItemsAdapter.setViewHolder { parent ->
            ItemHomeServicesChildBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        }
        rv.adapter = serviceItemsAdapter
    }


    /**
     * Handles only the MATM result. Request code 5001 matches the startActivityForResult call in
     * the matmInitiateRes observer.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Print.P("\n\n################################")
        Print.P("Method onActivityResult called")
        if (requestCode == 5001) {
            val status = data?.getStringExtra("status").orEmpty()
            val message = data?.getStringExtra("message").orEmpty()
            val dataString = data?.getStringExtra("data").orEmpty()
            val obj: JSONObject
            var isShow = false
            // With a non-empty "data" string, the SDK's JSON is used and a receipt may be shown.
            // Without one, an empty object is used and the SDK message is shown as an error.
            if (dataString.isNotEmpty()) {
                isShow = true
                obj = JSONObject(dataString)
            } else {
                obj = JSONObject()
                showErrorDialog(message, 3)
            }
            obj.put("status", status)
            obj.put("message", message)
            // Fields missing from the SDK JSON are filled from the values saved at launch. For
            // example, data {"txnAmount":"500"} keeps 500 and gets transType and clientRefId
            // added.
            if (!obj.has("txnAmount")) obj.put("txnAmount", matmTxnAmount)
            if (!obj.has("transType")) obj.put("transType", matmTxnType)
            if (!obj.has("clientRefId")) obj.put("clientRefId", matmClientRefId)
            // The view model is updated in every case, including cancellation and missing data.
            viewModel.updateMatmTxn(obj)
            // Status "002" or the message "Back Pressed." (in any letter case) shows the
            // cancellation dialog instead of a receipt.
            if (status != "002" && !message.equals("Back Pressed.", true)) {
                if (isShow) openMatmReceiptExt(obj, status)
            } else {
                showErrorDialog("Seems you have cancelled the transaction", 3)
            }
        }
        Print.P("################################\n\n")
    }

    /**
     * Only the exact value "active" allows any action. Inactive services show their remark, or
     * "Coming Soon" when the remark is blank.
     */
    private fun serviceClickHandler(service: ServiceModel) {
        if (service.isActive == "active") {
            // The slug is lowercased before matching. A null slug skips every named branch and
            // reaches else.
            when (service.serviceSlug?.lowercase()) {
                "microatm" -> {
                    fingMatmTxnBottomSheet()
                }

                "mobile" -> {
                    openActivity(ActivityEnterNumber::class.java, "MOBILE")
                }

                "payout" -> {
                    openPayoutDialog()
                }

                "dmt" -> {
                    showToast("Under Development", 2)
                }

                "dth" -> {
                    openActivity(ActivityEnterNumber::class.java, "DTH")
                }

                "aeps" -> {
                    // Lets the full-screen loader show while the AEPS initiate call runs. Its
                    // response then launches the SDK.
                    isHomeApiLoading = false
                    viewModel.aepsInitiate()
                }

                else -> {
                    // Every slug not matched above, if not blank, is treated as a bill-payment
                    // category and passed to BbpsProviderList.
                    if (service.serviceSlug.isBlank()) {
                        showToast("Type is not available", 3)
                    } else {
                        openActivity(BbpsProviderList::class.java, "" + service.serviceSlug)
                    }
                }
            }
        } else {
            showToast(if (service.serviceRemark.isBlank()) "Coming Soon" else service.serviceRemark, 2)
        }
    }

    /**
     * Defaults open the plain payout sheet. The newRemitterRes observer passes true and a message
     * to show info.
     */
    private fun openPayoutDialog(isInfoShow: Boolean = false, message: String = "") {
        isHomeApiLoading = false
        openPayoutDialogExt(isInfoShow, message, viewModel)
    }

    override fun onStart() {
        super.onStart()
        // The subscription only lasts from onStart to onStop. An AEPS result posted while the
        // fragment is stopped does not reach onAepsSdkResponse.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Paired with the register call in onStart, so events are received only between onStart
        // and onStop.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because it shows dialogs and starts receipts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAepsSdkResponse(responseObj: JSONObject) {
        Print.P("###################### AEPS SDK RESULT ############################")
        Print.P("on message received : $responseObj")
        try {
            var isShow = false
            var data = responseObj
            val status = data.getStringVal("status")
            val message = data.getStringVal("message")
            // A result with "data" is a completed transaction: the inner object is unwrapped, as
            // well as a nested "nameValuePairs" object when present. Status and message are copied
            // into it for the update and the receipt.
            if (data.has("data")) {
                data = data.getJSONObject("data")
                if (data.has("nameValuePairs")) data = data.getJSONObject("nameValuePairs")
                data.put("status", status)
                data.put("message", message)
                isShow = true
            } else {
                // Without "data", the top-level object gets the saved clientRefId and mobile
                // added. The message is shown unless it is exactly "BackPressed".
                data.put("clientRefId", aepsInitiateModel.clientRefId)
                data.put("mobile", aepsInitiateModel.mobileNo)
                if (message != "BackPressed") {
                    showErrorDialog(message, 3)
                }
            }
            // Set back to true, so the updateAepsTxn call does not show the full-screen loader.
            isHomeApiLoading = true
            viewModel.updateAepsTxn(data)
            if (isShow) openAepsReceiptExt(data, status, message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The sheet cannot be cancelled, so it closes only through Cancel or a valid Continue. Each
     * opening starts at "BE" with the amount field state left as laid out.
     */
    private fun fingMatmTxnBottomSheet() {
        matmTxnType = "BE"
        val dialogBinding = LayoutBottomSheetFingMatmBinding.inflate(layoutInflater)
        val bottomSheet =
            BottomSheetDialog(requireContext(), R.style.BottomCurvedSheetDialogTheme).apply {
                setContentView(dialogBinding.root)
            }
        dialogBinding.btnCancel.setOnClickListener { bottomSheet.dismiss() }
        dialogBinding.radioBE.setOnClickListener {
            matmTxnType = "BE"
            dialogBinding.secAmount.gone()
        }
        dialogBinding.radioCW.setOnClickListener {
            matmTxnType = "CW"
            dialogBinding.secAmount.visible()
        }
        dialogBinding.btnContinue.setOnClickListener {
            if (matmTxnType == "BE") {
                matmTxnAmount = "0"
            } else {
                matmTxnAmount = dialogBinding.etAmount.getString()
                // For "CW", a blank amount or one below 10 keeps the sheet open. For example, "5"
                // is rejected and "100" proceeds.
                if (matmTxnAmount.isBlank() || matmTxnAmount.toInt() < 10) {
                    return@setOnClickListener showToast("Please enter amount", 2)
                }
            }
            bottomSheet.dismiss()
            isHomeApiLoading = false
            // The matmInitiateRes observer then launches the SDK with the type and amount stored
            // in the fields.
            viewModel.matmInitiate(matmTxnType, matmTxnAmount)
        }
        bottomSheet.setCancelable(false)
        bottomSheet.show()
    }

    private fun loadFundRequestDialog(data: Pair<List<FundBankModel>, List<TransferMode>>) {
        // The QR string comes from the view model. The submitted request goes to
        // addFundLoadFundRequest, and its result is shown by the fundRequestRes observer.
        loadFundRequestDialogExt(data, viewModel.loadWalletQRString) { viewModel.addFundLoadFundRequest(it) }
    }

    /**
     * Opened only from the settlement sheet's add-bank icon. On success, addUserBankRes reopens
     * the settlement sheet.
     */
    private fun addUserBank() {
        val dialogBinding = LayoutBottomAddBankBinding.inflate(layoutInflater)
        val bottomSheet =
            BottomSheetDialog(requireContext(), R.style.BottomCurvedSheetDialogTheme).apply {
                setContentView(dialogBinding.root)
            }
        dialogBinding.btnCancel.setOnClickListener { bottomSheet.dismiss() }
        dialogBinding.btnContinue.setSafeOnClickListener(
            addUserBankClickListener(dialogBinding, this, bottomSheet)
        )
        bottomSheet.setCancelable(false)
        bottomSheet.show()
    }

    private fun commissionWalletSettlementDialog() {
        // Ref holders let the radio, bank-list and Continue listeners share the chosen payout type
        // and bank. The type starts as "WALLET".
        var bank = Ref.ObjectRef<BankAccount>()
        val type = Ref.ObjectRef<String>()
        type.element = "WALLET"
        val dialogBinding = LayoutBottomCommissionSettleBinding.inflate(layoutInflater)
        val bottomSheet =
            BottomSheetDialog(requireContext(), R.style.BottomCurvedSheetDialogTheme).apply {
                setContentView(dialogBinding.root)
            }
        dialogBinding.btnCancel.setOnClickListener { bottomSheet.dismiss() }
        dialogBinding.secBankDetails.gone()
        dialogBinding.secBank.gone()
        dialogBinding.rbBank.setOnClickListener {
            type.element = "BANK"
            dialogBinding.secBank.visible()
            dialogBinding.secBankDetails.gone()
            viewModel.getUserBank()
            // A one-shot observer is added on every Bank click, so each fresh user-bank response
            // fills this sheet once.
            viewModel.userBankRes.observeOnce(
                commissionBankListener(dialogBinding, this, bank)
            )
        }

        // The settlement sheet is dismissed before the add-bank sheet opens. It is rebuilt later
        // from addUserBankRes.
        dialogBinding.imgAddBank.setOnClickListener {
            bottomSheet.dismiss()
            addUserBank()
        }

        // The listener reads the Ref values at click time, so it sees the latest radio and bank
        // choice.
        dialogBinding.btnContinue.setSafeOnClickListener(
            commissionContinueListener(type, bank, this, dialogBinding, bottomSheet)
        )

        dialogBinding.rbWallet.setOnClickListener {
            type.element = "WALLET"
            dialogBinding.secBank.gone()
        }
        bottomSheet.setCancelable(false)
        bottomSheet.show()
    }

    companion object {
        @JvmStatic
        fun newInstance() = HomeFrag()
    }
}
