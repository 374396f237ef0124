/*
 * Lists the payout beneficiaries of the mobile number passed in the "mobile" extra, and lets the
 * user add a beneficiary or pay one. Every request goes through HomeVM. beneficiaryRes redraws the
 * grid and stops the pull-to-refresh spinner. messageRes is posted after a successful add or
 * payout; its observer shows a dialog and reloads the list, so the grid refreshes after each
 * change. viewModel and mobile are set in onInit and must be ready before addObservers runs.
 */
package com.app.quick2pay.ui.payout

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.R
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityCommonReportBinding
import com.app.quick2pay.databinding.LayoutBottomAddBankBinding
import com.app.quick2pay.model.Beneficiary
import com.app.quick2pay.ui.bbps.paySheet
import com.app.quick2pay.ui.fragment.bankParams
import com.app.quick2pay.ui.fragment.showGrid
import com.app.quick2pay.util.extension.setImgDrawable
import com.app.quick2pay.util.extension.shouldVisible
import com.app.quick2pay.util.extension.visible
import com.app.quick2pay.viewmodels.HomeVM
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject

class ActivityBenList : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityCommonReportBinding.inflate(layoutInflater) }
    private lateinit var viewModel: HomeVM
    private var mobile = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[HomeVM::class.java]
        // Prefixing an empty string makes mobile non-null, but an absent extra becomes the text
        // "null", and that text is then sent in every request.
        mobile = "" + intent.getStringExtra("mobile")
        binding.tvTitle.text = "Beneficiaries of $mobile"
        binding.btnAdd.visible()
    }

    override fun addObservers() {
        viewModelDefault(viewModel)
        viewModel.beneficiaryRes.observe(this) { beneficiaries ->
            binding.swipeRefresh.isRefreshing = false
            binding.tvNoData.shouldVisible(beneficiaries.isEmpty())
            // A new adapter is built on each emission. An empty list leaves an empty grid and
            // shows the no-data label.
            showGrid(binding.rvList, beneficiaries) { item: Beneficiary, child ->
                child.imgIcon.setImgDrawable(R.drawable.ic_browser)
                child.tvServiceMore.text = "${item.name}\n${item.bankName} ${item.account}"
                child.root.setOnClickListener { pay(item) }
            }
        }
        viewModel.messageRes.observe(this) {
            showErrorDialog(it, 1)
            viewModel.getBeneficiaries(mobile)
        }
        binding.swipeRefresh.setOnRefreshListener { viewModel.getBeneficiaries(mobile) }
        viewModel.getBeneficiaries(mobile)
    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener { closeActivity() }
        binding.btnAdd.setOnClickListener { addBeneficiary() }
    }

    private fun addBeneficiary() {
        val dialogBinding = LayoutBottomAddBankBinding.inflate(layoutInflater)
        dialogBinding.tvTitle.text = "Add beneficiary"
        val bottomSheet = BottomSheetDialog(this, R.style.BottomCurvedSheetDialogTheme)
        bottomSheet.setContentView(dialogBinding.root)
        dialogBinding.btnCancel.setOnClickListener { bottomSheet.dismiss() }
        dialogBinding.btnContinue.setOnClickListener {
            // When bankParams yields null the sheet stays open. Otherwise the returned JSON gets
            // the owner's mobile added and is sent, and the reply arrives on messageRes.
            bankParams(dialogBinding, ::showToast)?.let {
                bottomSheet.dismiss()
                viewModel.addBeneficiary(it.put("mobile", mobile))
            }
        }
        bottomSheet.show()
    }

    /**
     * The amount from the pay sheet is sent as given, together with the owner's mobile and the
     * beneficiary id. The reply comes back through messageRes, which also triggers a list reload.
     */
    private fun pay(beneficiary: Beneficiary) = paySheet("Pay ${beneficiary.name}", false) { _, amount ->
        viewModel.payout(JSONObject().put("mobile", mobile).put("beneficiaryId", beneficiary.id).put("amount", amount))
    }
}
