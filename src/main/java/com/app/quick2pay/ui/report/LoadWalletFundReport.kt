/*
 * Shows a list of fund request records fetched through ReportVM, with pull-to-refresh, and a tap
 * on a row opens a receipt screen. The report type and the screen title come from the starting
 * intent's "type" and "label" extras, and the type is passed to getTransaction both on start and
 * on each refresh. Results arrive through the fundRequestRes LiveData, whose observer stops the
 * refresh spinner and then either shows the no-data label or builds a new BaseAdapter. Each row
 * maps record fields onto a shared cell layout and colours the status badge. A click packs the
 * record into a Bundle, with a serialized list of label/value pairs, for TransactionReceipt.
 */
package com.app.quick2pay.ui.report

import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.R
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.base.BaseAdapter
import com.app.quick2pay.databinding.ActivityCommonReportBinding
import com.app.quick2pay.databinding.LayoutAepsReportCellBinding
import com.app.quick2pay.model.BaseModel
import com.app.quick2pay.model.FundRequestReportModel
import com.app.quick2pay.ui.reciept.TransactionReceipt
import com.app.quick2pay.util.extension.formatCurrency
import com.app.quick2pay.util.extension.gone
import com.app.quick2pay.util.extension.isBlank
import com.app.quick2pay.util.extension.isSuccessTxn
import com.app.quick2pay.util.extension.openActivity
import com.app.quick2pay.util.extension.toArrayString
import com.app.quick2pay.util.extension.visible
import com.app.quick2pay.viewmodels.ReportVM

class LoadWalletFundReport : BaseActivity() {

    /**
     * The binding is created on first access, which is the setContentView call in onCreate, and it
     * is not synchronized, so it must only be touched on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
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
        // A null or empty result shows the no-data label and clears the list.
        viewModel.fundRequestRes.observe(this) {
            binding.swipeRefresh.isRefreshing = false
            if (it.isNullOrEmpty()) {
                visible(binding.tvNoData)
                binding.rvList.adapter = null
            } else {
                gone(binding.tvNoData)
                initReport(it)
            }
        }
        // Appending an empty string turns a missing extra into the text "null", so type and label
        // are never Kotlin null.
        val type = intent.getStringExtra("type") + ""
        val label = intent.getStringExtra("label") + ""
        // A refresh repeats the same request, and the observer above clears the spinner when the
        // new result arrives.
        binding.swipeRefresh.setOnRefreshListener {
            viewModel.getTransaction(type)
        }
        binding.tvTitle.text = label
        viewModel.getTransaction(type)
    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener {
            this.closeActivity()
        }
    }

    /**
     * A new adapter is built for every non-empty result, so each refresh replaces the whole list
     * instead of updating it.
     */
    private fun initReport(reportList: List<FundRequestReportModel>) {
        val gAdapter = BaseAdapter<FundRequestReportModel>()
        gAdapter.setListOfItems(reportList)
        gAdapter.setHolderBinding { item, _, baseBinding ->
            val binding = baseBinding as LayoutAepsReportCellBinding
            binding.tvMobile.text = item.fundbank?.name
            binding.tvMobileLbl.text = "Bank"
            binding.tvTxnId.text = item.id
            binding.tvRRN.text = makeNA(item.refNo)
            binding.tvTxnType.text = item.paymode
            binding.tvStatus.text = item.status
            binding.tvDateTime.text = item.createdAt
            binding.tvBalanceLbl.text = "Amount"
            binding.tvBalance.text = if (isBlank(item.amount)) "NA"
            else formatCurrency("${item.amount}")
            gone(binding.tvRemark)
            // The status is lowercased so that the literal cases below match regardless of the
            // server's casing. Any status that matches neither isSuccessTxn nor the listed cases
            // gets the red badge.
            val status = item.status?.lowercase()
            if (isSuccessTxn(status))
                binding.tvStatus.setBackgroundResource(R.drawable.bg_green_radius_semi_border)
            else when (status) {
                "pending" -> {
                    binding.tvStatus.setBackgroundResource(R.drawable.bg_orange_radius_semi_border)
                }

                "initiate", "initiated" -> {
                    binding.tvStatus.setBackgroundResource(R.drawable.bg_gray_radius_semi_border_r_3)
                }

                else -> binding.tvStatus.setBackgroundResource(R.drawable.bg_red_radius_semi_border)
            }
            binding.root.setOnClickListener {
                val invoice = arrayListOf<BaseModel>()
                invoice.add(BaseModel("Mode", makeNA(item.paymode)))
                invoice.add(BaseModel("Product", "Fund Request"))
                invoice.add(
                    BaseModel(
                        "Bank",
                        "${item.fundbank?.name}\n${item.fundbank?.account}\n${item.fundbank?.branch}"
                    )
                )
                invoice.add(BaseModel("Date Time", "${item.createdAt}"))
                Bundle().apply {
                    putString("status", item.status)
                    putString("txnTypeLabel", "Fund Request")
                    putString("txnType", "fundrequest")
                    putString("logo", "BANK")
                    putString("txnId", "${item.refNo}")
                    putString("isSound", "NO")
                    putString("amount", item.amount)
                    putString("message", item.remark)
                    // The receipt screen gets the label/value rows as one string produced by
                    // toArrayString, not as parcelable objects.
                    putString("response", invoice.toArrayString())
                    openActivity(TransactionReceipt::class.java, this)
                }
            }

        }
        gAdapter.setViewHolder {
            // attachToParent is false because the RecyclerView attaches the row view itself.
            LayoutAepsReportCellBinding.inflate(LayoutInflater.from(it.context), it, false)
        }
        binding.rvList.adapter = gAdapter
    }

    /**
     * For example, a refNo that isBlank accepts is shown as "NA". Any other value is rendered
     * through a template.
     */
    private fun makeNA(value: String?) = if (isBlank(value)) "NA" else "$value"
}
