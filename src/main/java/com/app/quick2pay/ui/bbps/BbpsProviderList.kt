/*
 * Bill-payment screen that lists providers for one category slug and collects a customer number
 * and amount in a bottom sheet before calling payBill. The slug arrives as the DATA extra and is
 * reused for both listing and paying. paySheet is a shared extension that validates input and
 * hands the values to a callback, so other activities can reuse it with or without the number
 * field.
 */
package com.app.quick2pay.ui.bbps

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.R
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityCommonReportBinding
import com.app.quick2pay.databinding.LayoutBottomBillPayBinding
import com.app.quick2pay.model.OperatorModel
import com.app.quick2pay.ui.fragment.showGrid
import com.app.quick2pay.util.extension.capFirstLetter
import com.app.quick2pay.util.extension.getString
import com.app.quick2pay.util.extension.setImgDrawable
import com.app.quick2pay.util.extension.shouldVisible
import com.app.quick2pay.viewmodels.HomeVM
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject

class BbpsProviderList : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityCommonReportBinding.inflate(layoutInflater) }
    private lateinit var viewModel: HomeVM
    private var slug = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this)[HomeVM::class.java]
        // A missing extra becomes the text null, which then serves as both title and request slug.
        slug = "" + intent.getStringExtra("DATA")
        binding.tvTitle.text = slug.capFirstLetter()
    }

    override fun addObservers() {
        viewModelDefault(viewModel)
        viewModel.providersRes.observe(this) { providers ->
            binding.swipeRefresh.isRefreshing = false
            binding.tvNoData.shouldVisible(providers.isEmpty())
            showGrid(binding.rvList, providers) { item: OperatorModel, child ->
                child.imgIcon.setImgDrawable(R.drawable.ic_browser)
                child.tvServiceMore.text = item.name
                child.root.setOnClickListener { payBill(item) }
            }
        }
        // messageRes is shown as a Success dialog because type 1 is passed.
        viewModel.messageRes.observe(this) { showErrorDialog(it, 1) }
        binding.swipeRefresh.setOnRefreshListener { viewModel.getProviders(slug) }
        viewModel.getProviders(slug)
    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener { closeActivity() }
    }

    /**
     * A null provider name titles the sheet null; askNumber true shows and requires the number
     * field.
     */
    private fun payBill(provider: OperatorModel) = paySheet("" + provider.name, true) { number, amount ->
        viewModel.payBill(JSONObject().put("slug", slug).put("providerId", provider.id).put("number", number).put("amount", amount))
    }
}

fun BaseActivity.paySheet(title: String, askNumber: Boolean, onPay: (String, Double) -> Unit) {
    val dialogBinding = LayoutBottomBillPayBinding.inflate(layoutInflater)
    val bottomSheet = BottomSheetDialog(this, R.style.BottomCurvedSheetDialogTheme)
    bottomSheet.setContentView(dialogBinding.root)
    dialogBinding.tvTitle.text = title
    dialogBinding.etNumber.shouldVisible(askNumber)
    dialogBinding.btnCancel.setOnClickListener { bottomSheet.dismiss() }
    dialogBinding.btnContinue.setOnClickListener {
        // Empty or unparsable text becomes 0.0 and is rejected below; for example abc gives 0.0
        // and 150.5 gives 150.5.
        val amount = dialogBinding.etAmount.getString().toDoubleOrNull() ?: 0.0
        // The number is required only when askNumber is true; otherwise the hidden field's current
        // text is still passed to onPay.
        if (askNumber && dialogBinding.etNumber.getString().isEmpty()) return@setOnClickListener showToast("Please enter customer number", 2)
        if (amount <= 0) return@setOnClickListener showToast("Please enter amount", 2)
        // The sheet is dismissed before onPay runs, so the request starts with the sheet already
        // closed.
        bottomSheet.dismiss()
        onPay(dialogBinding.etNumber.getString(), amount)
    }
    bottomSheet.show()
}
