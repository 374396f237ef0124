/*
 * Lists recharge transactions fetched through ReportVM and opens a receipt screen when a row is
 * tapped. addObservers uses the viewModel set in onInit. It subscribes to rechargeListRes, then
 * requests the list for the "type" extra; pull-to-refresh repeats that same request. Each
 * non-empty result builds a fresh BaseAdapter in initReport, which fills the row, colours the
 * status badge by status text and packs the row into a Bundle for TransactionReceipt. makeNA puts
 * "NA" in place of blank receipt values.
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
import com.app.quick2pay.model.RechargeReportModel
import com.app.quick2pay.ui.reciept.TransactionReceipt
import com.app.quick2pay.util.extension.capFirstLetter
import com.app.quick2pay.util.extension.formatCurrency
import com.app.quick2pay.util.extension.gone
import com.app.quick2pay.util.extension.isBlank
import com.app.quick2pay.util.extension.openActivity
import com.app.quick2pay.util.extension.toArrayString
import com.app.quick2pay.util.extension.visible
import com.app.quick2pay.viewmodels.ReportVM

class RechargeTxnReport : BaseActivity() {

    /**
     * Inflated on first access; NONE skips locking, so it is only touched from the main thread.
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

        // The refresh spinner stops for every outcome; a null or empty list shows the no-data text
        // and drops the adapter so rows from an earlier load do not stay on screen.
        viewModel.rechargeListRes.observe(this) { list ->
            binding.swipeRefresh.isRefreshing = false
            if (list.isNullOrEmpty()) {
                binding.tvNoData.visible()
                binding.rvList.adapter = null
                return@observe
            }
            binding.tvNoData.gone()
            initReport(list)
        }

        // Read once, so every pull-to-refresh asks for the same type as the first load.
        val type = intent.getStringExtra("type").plus("")
        binding.swipeRefresh.setOnRefreshListener { viewModel.getTransaction(type) }
        binding.tvTitle.text = intent.getStringExtra("label").plus("")
        viewModel.getTransaction(type)
    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener { closeActivity() }
    }


    private fun initReport(list: List<RechargeReportModel>) {
        // A new adapter per response replaces the previous one rather than updating it.
        val gAdapter = BaseAdapter<RechargeReportModel>()
        gAdapter.setListOfItems(list)
        gAdapter.setHolderBinding { item, _, viewBinding ->
            val bindingRow = viewBinding as LayoutAepsReportCellBinding

            bindingRow.tvMobile.text = item.number
            bindingRow.tvTxnId.text = item.txnid
            bindingRow.tvRRN.text = item.refno
            bindingRow.tvTxnType.text = item.product?.capFirstLetter()
            bindingRow.tvStatus.text = item.status
            bindingRow.tvDateTime.text = item.createdAt
            bindingRow.tvBalanceLbl.text = "Amount"
            // A blank amount shows "NA"; otherwise the text is formatted as currency.
            bindingRow.tvBalance.text = if (item.amount.isBlank()) "NA"
            else item.amount.plus("").formatCurrency()


            // Remark is hidden by default and only revealed in the fallback status branch below.
            if (!item.description.isBlank()) bindingRow.tvRemark.text = item.description
            bindingRow.tvRemark.gone()
            // Matched case-insensitively, so "SUCCESS" and "Success" both get the green badge;
            // "00" is coloured the same as success, and a null status falls to the else branch.
            when (item.status?.lowercase()) {
                "success" -> {
                    bindingRow.tvStatus.setBackgroundResource(R.drawable.bg_green_radius_semi_border)
                }

                "pending" -> {
                    bindingRow.tvStatus.setBackgroundResource(R.drawable.bg_orange_radius_semi_border)
                }

                "00" -> {
                    bindingRow.tvStatus.setBackgroundResource(R.drawable.bg_green_radius_semi_border)

                }

                "initiate" -> {
                    bindingRow.tvStatus.setBackgroundResource(R.drawable.bg_gray_radius_semi_border_r_3)
                }

                // Any other status is treated as failed and shows its remark
                else -> {
                    bindingRow.tvRemark.visible()
                    bindingRow.tvStatus.setBackgroundResource(R.drawable.bg_red_radius_semi_border)
                }
            }

            // Re-hides a remark the else branch just revealed when there is nothing to show, e.g.
            // status "failed" with a blank description shows no remark, while "failed" with
            // "Timeout" shows "Timeout".
            if (item.description.isBlank()) {
                bindingRow.tvRemark.gone()
            }


            // Tapping a row sends its details as label/value pairs, serialised to a string, plus
            // single values as Bundle extras.
            bindingRow.root.setOnClickListener {
                val responseList = arrayListOf<BaseModel>().apply {
                    add(BaseModel("Mobile No", item.number.plus("")))
                    add(BaseModel("Provider Id", makeNA(item.providerId)))
                    add(BaseModel("Provider Name", makeNA(item.providername)))
                    add(BaseModel("Product", makeNA(item.product)))
                    add(BaseModel("Date Time", item.createdAt.plus("")))
                }
                val mBundle = Bundle().apply {
                    putString("status", item.status)
                    putString("txnTypeLabel", "Recharge")
                    putString("txnType", "recharge")
                    putString("logo", "BANK")
                    putString("txnId", item.txnid.plus(""))
                    putString("isSound", "NO")
                    putString("amount", item.amount)
                    putString("message", item.description)
                    putString("response", responseList.toArrayString())
                }
                openActivity(TransactionReceipt::class.java, mBundle)

            }


        }
        gAdapter.setViewHolder {
            LayoutAepsReportCellBinding.inflate(LayoutInflater.from(it.context), it, false)
        }
        binding.rvList.adapter = gAdapter
    }

    /**
     * Blank values become "NA"; anything else passes through as its text.
     */
    private fun makeNA(value: String?) = if (value.isBlank()) "NA" else value.plus("")

}
