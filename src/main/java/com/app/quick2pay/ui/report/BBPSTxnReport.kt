/*
 * Shows BBPS transactions fetched through ReportVM for the type passed in the intent, in a
 * swipe-to-refresh list with a no-data message when the result is empty. addObservers subscribes
 * to bbpsListRes, then starts the first fetch, and each pull-to-refresh repeats it with the same
 * type; every emitted list rebuilds the adapter. Each row colours its status chip by status and,
 * when tapped, opens TransactionReceipt with a bundle of receipt fields. viewModel is lateinit, so
 * onInit must run before addObservers touches it.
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
import com.app.quick2pay.model.ReportBBPSModel
import com.app.quick2pay.ui.reciept.TransactionReceipt
import com.app.quick2pay.util.extension.capFirstLetter
import com.app.quick2pay.util.extension.gone
import com.app.quick2pay.util.extension.isBlank
import com.app.quick2pay.util.extension.openActivity
import com.app.quick2pay.util.extension.toArrayString
import com.app.quick2pay.util.extension.visible
import com.app.quick2pay.viewmodels.ReportVM
import kotlin.LazyThreadSafetyMode

class BBPSTxnReport : BaseActivity() {

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityCommonReportBinding.inflate(layoutInflater) }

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

        viewModel.bbpsListRes.observe(this) { list ->
            binding.swipeRefresh.isRefreshing = false
            if (list.isNullOrEmpty()) {
                binding.tvNoData.visible()
                // Drops the previous adapter so old rows do not stay visible under the no-data
                // message.
                binding.rvList.adapter = null
                return@observe
            }
            binding.tvNoData.gone()
            initReport(list)
        }

        // Concatenating with "" turns a missing extra into the text "null" rather than a null
        // value.
        val type = "" + intent.getStringExtra("type")
        val label = "" + intent.getStringExtra("label")

        binding.swipeRefresh.setOnRefreshListener {
            viewModel.getTransaction(type)
        }

        binding.tvTitle.text = label
        viewModel.getTransaction(type)

    }

    override fun setUpClicks() {

        binding.imgBack.setOnClickListener {
            closeActivity()
        }
    }

    /**
     * Builds a new adapter for every emitted list, replacing the previous one rather than updating
     * it.
     */
    private fun initReport(list: List<ReportBBPSModel>) {

        val gAdapter = BaseAdapter<ReportBBPSModel>()
        gAdapter.setListOfItems(list)

        gAdapter.setHolderBinding { item, position, baseBinding ->
            val binding = baseBinding as LayoutAepsReportCellBinding

            binding.tvMobile.text = item.mobile
            binding.tvTxnId.text = item.txnid
            binding.tvRRN.text = item.option1
            binding.tvTxnType.text = item.product?.capFirstLetter()
            binding.tvStatus.text = item.status
            binding.tvDateTime.text = item.createdAt

            binding.tvBalanceLbl.text = "Amount"
            binding.tvBalance.text = "" + item.amount

            binding.tvRemark.text = if (!item.description.isBlank()) item.description else ""
            // The remark is hidden on every bind and shown only in the else branch below, so it
            // appears only when this row's status is not a recognised one.
            binding.tvRemark.gone()

            // Lowercasing makes "SUCCESS" match "success". A null status matches no literal and
            // falls to the red else branch.
            when (item.status?.lowercase()) {

                "success", "00" -> {
                    binding.tvStatus.setBackgroundResource(R.drawable.bg_green_radius_semi_border)
                }

                "pending" -> {
                    binding.tvStatus.setBackgroundResource(R.drawable.bg_orange_radius_semi_border)
                }

                "initiate" -> {
                    binding.tvStatus.setBackgroundResource(R.drawable.bg_gray_radius_semi_border_r_3)
                }

                else -> {
                    binding.tvRemark.visible()
                    binding.tvStatus.setBackgroundResource(R.drawable.bg_red_radius_semi_border)
                }
            }

            binding.root.setOnClickListener {

                // Rows are added in display order and serialised into the "response" extra with
                // toArrayString.
                val invoiceData: MutableList<BaseModel> = mutableListOf()

                invoiceData.add(BaseModel("Mobile No", "${item.mobile}"))
                invoiceData.add(BaseModel("Customer", item.option4.makeNA()))
                invoiceData.add(BaseModel("Bill No", item.option1.makeNA()))
                invoiceData.add(BaseModel("Due Date", item.option3.makeNA()))
                invoiceData.add(BaseModel("Provider Id", item.providerId.makeNA()))
                invoiceData.add(BaseModel("Provider Name", item.providername.makeNA()))
                invoiceData.add(BaseModel("Date Time", "${item.createdAt}"))

                val args = Bundle()
                args.putString("status", item.status)
                args.putString("txnTypeLabel", "BBPS")
                args.putString("txnType", "bbps")
                args.putString("logo", "BANK")
                // Prefixing with "" makes a null txnid arrive as the text "null".
                args.putString("txnId", "" + item.txnid)
                args.putString("isSound", "NO")
                args.putString("amount", item.amount)
                args.putString("message", item.description)
                args.putString("response", invoiceData.toArrayString())
                openActivity(TransactionReceipt::class.java, args)
            }
        }

        gAdapter.setViewHolder { parent ->
            LayoutAepsReportCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        }

        binding.rvList.adapter = gAdapter

    }

    /**
     * Returns "NA" for values the isBlank extension reports as blank, so the receipt never shows
     * an empty field. For example, option3 with a due date passes through unchanged.
     */
    private fun String?.makeNA(): String {
        return if (isBlank()) "NA" else "$this"
    }

}
