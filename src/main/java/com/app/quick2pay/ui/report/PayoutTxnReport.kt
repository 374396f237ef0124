/*
 * Shows a list of payout transactions and opens a receipt screen when a row is tapped. onInit
 * creates the ReportVM, and addObservers then subscribes to its payoutPayRes results and requests
 * the transactions for the "type" passed in the intent. Each emitted list either shows the no-data
 * text or is bound into a new BaseAdapter whose rows set their status colours and click handlers.
 * Pull-to-refresh repeats the same request. viewModel is lateinit, so onInit must run before
 * addObservers touches it.
 */
package com.app.quick2pay.ui.report

import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.app.quick2pay.R
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.base.BaseAdapter
import com.app.quick2pay.databinding.ActivityCommonReportBinding
import com.app.quick2pay.databinding.LayoutAepsReportCellBinding
import com.app.quick2pay.model.BaseModel
import com.app.quick2pay.model.ReportPayoutTxnModel
import com.app.quick2pay.ui.reciept.TransactionReceipt
import com.app.quick2pay.util.extension.capFirstLetter
import com.app.quick2pay.util.extension.formatCurrency
import com.app.quick2pay.util.extension.gone
import com.app.quick2pay.util.extension.isBlank
import com.app.quick2pay.util.extension.isSuccessTxn
import com.app.quick2pay.util.extension.openActivity
import com.app.quick2pay.util.extension.toArrayString
import com.app.quick2pay.util.extension.visible
import com.app.quick2pay.viewmodels.ReportVM
import java.util.Locale

class PayoutTxnReport : BaseActivity() {
    /**
     * Lazy without locking, so this binding must only be touched from the main thread.
     */
    private val binding: ActivityCommonReportBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityCommonReportBinding.inflate(layoutInflater)
    }
    private lateinit var viewModel: ReportVM
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[ReportVM::class.java]
    }

    override fun addObservers() {
        viewModelDefault(viewModel)
        viewModel.payoutPayRes.observe(this) { res ->
            binding.swipeRefresh.isRefreshing = false
            if (res.isNullOrEmpty()) {
                binding.tvNoData.visible()
                // Clearing the adapter removes rows left over from an earlier non-empty result.
                binding.rvList.adapter = null
                return@observe
            }
            binding.tvNoData.gone()
            // A fresh adapter is built for each emission rather than updating the previous one.
            initReport(res)
        }

        // Concatenating with an empty string turns a missing extra into the text null instead of a
        // Kotlin null.
        var type = "" + intent.getStringExtra("type")
        val label = "" + intent.getStringExtra("label")
        binding.swipeRefresh.setOnRefreshListener {
            // Refresh reuses the type read once above, so it reloads the same report.
            viewModel.getTransaction(type)
        }
        binding.tvTitle.text = label
        // The observer is already registered above, so this first load's result is delivered to
        // it.
        viewModel.getTransaction(type)
    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener { closeActivity() }
    }

    private fun initReport(list: List<ReportPayoutTxnModel>) {
        val gAdapter = BaseAdapter<ReportPayoutTxnModel>()
        gAdapter.setListOfItems(list)
        gAdapter.setHolderBinding { item: ReportPayoutTxnModel, position: Int, binding: ViewBinding ->
            val bind = binding as LayoutAepsReportCellBinding
            bind.tvMobile.text = item.number
            // The shared cell layout's labels are overwritten here to fit payout data.
            bind.tvMobileLbl.text = "Number"
            bind.tvTxnId.text = item.apitxnid
            bind.tvRRN.text = makeNA(item.refno)
            bind.tvTxnType.text = item.product?.capFirstLetter()
            bind.tvStatus.text = item.status
            bind.tvDateTime.text = item.createdAt
            bind.tvBalanceLbl.text = "Amount"
            bind.tvCharge.text = formatCurrency("" + item.charge)
            // A blank amount shows NA; any other value is passed to formatCurrency.
            bind.tvBalance.text = if (item.amount.isBlank()) "NA" else formatCurrency("" + item.amount)
            bind.secCharge.visible()
            if (!item.description.isBlank()) {
                bind.tvRemark.text = item.description
            } else bind.tvRemark.text = ""
            // Visibility is reset on every bind because row views are recycled, and a failed row's
            // visible remark would otherwise carry over to the next row.
            bind.tvRemark.gone()

            // Remark is only shown for statuses that are neither successful, pending nor initiated
            val status = item.status?.lowercase(Locale.ROOT)
            if (status.isSuccessTxn()) {
                bind.tvStatus.setBackgroundResource(R.drawable.bg_green_radius_semi_border)
            } else {
                when (status) {
                    "pending" -> {
                        bind.tvStatus.setBackgroundResource(R.drawable.bg_orange_radius_semi_border)
                    }

                    "initiated" -> {
                        bind.tvStatus.setBackgroundResource(R.drawable.bg_gray_radius_semi_border_r_3)
                    }

                    "initiate" -> {
                        bind.tvStatus.setBackgroundResource(R.drawable.bg_gray_radius_semi_border_r_3)
                    }

                    else -> {
                        bind.tvRemark.visible()
                        bind.tvStatus.setBackgroundResource(R.drawable.bg_red_radius_semi_border)
                    }
                }
            }

            bind.root.setOnClickListener {
                // Fields without makeNA, such as Bank and Date Time, show the text null when the
                // value is missing.
                val invoice = ArrayList<BaseModel>()
                invoice.add(BaseModel("Number", "" + item.number))
                invoice.add(BaseModel("Provider Id", makeNA(item.providerId)))
                invoice.add(BaseModel("Account Holder", makeNA(item.option2)))
                invoice.add(BaseModel("Product", makeNA(item.product)))
                invoice.add(BaseModel("Bank", "" + item.option4))
                invoice.add(BaseModel("Balance", formatCurrency("" + item.balance)))
                invoice.add(BaseModel("Date Time", "" + item.createdAt))

                val bundle = Bundle()
                bundle.putString("status", item.status)
                bundle.putString("txnTypeLabel", "Payout")
                bundle.putString("txnType", "payout")
                bundle.putString("logo", "BANK")
                bundle.putString("txnId", "" + item.txnid)
                bundle.putString("isSound", "NO")
                bundle.putString("amount", item.amount)
                bundle.putString("message", item.remark)
                // The invoice rows are flattened into a single string so they fit in the Bundle.
                bundle.putString("response", toArrayString(invoice))
                openActivity(this, TransactionReceipt::class.java, bundle)
            }
        }

        gAdapter.setViewHolder {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            LayoutAepsReportCellBinding.inflate(LayoutInflater.from(it.context), it, false)
        }
        binding.rvList.adapter = gAdapter
    }

    private fun makeNA(value: String?): String {
        // Blank input gives NA; otherwise concatenating with an empty string turns the nullable
        // value into a non-null String.
        return if (value.isBlank()) "NA" else "" + value
    }

}
