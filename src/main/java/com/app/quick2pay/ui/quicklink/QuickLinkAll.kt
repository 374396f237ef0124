/*
 * Shows extra quick-link services in a recycler and opens the tapped item's link in a custom tab.
 * addObservers creates HomeVM, subscribes to extraServiceRes and only then requests the data. Each
 * emitted list gets a fresh BaseAdapter with ItemQuickLinkBinding rows. Icons come from the view
 * model's extraServiceLink joined with each item's image name, or a bundled browser icon when that
 * name is blank.
 */
package com.app.quick2pay.ui.quicklink

import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.R
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.base.BaseAdapter
import com.app.quick2pay.databinding.ActivityQuickLinkAllBinding
import com.app.quick2pay.databinding.ItemQuickLinkBinding
import com.app.quick2pay.model.ExtraService
import com.app.quick2pay.util.Print
import com.app.quick2pay.util.extension.isBlank
import com.app.quick2pay.util.extension.loadNetworkImage
import com.app.quick2pay.util.extension.setImgDrawable
import com.app.quick2pay.viewmodels.HomeVM
import ipayaeps.mobile.sdk.util.extensions.aepsSdkCustomTab
import kotlin.LazyThreadSafetyMode

class QuickLinkAll : BaseActivity() {

    /**
     * NONE skips synchronisation, so the binding must be touched from one thread only; it is first
     * created by setContentView in onCreate.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityQuickLinkAllBinding.inflate(layoutInflater)
    }

    /**
     * Assigned in addObservers. initExtraServiceList reads it, which works because that method
     * only runs from the observer registered after the assignment.
     */
    private lateinit var viewModel: HomeVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        binding.imgBack.setOnClickListener {
            closeActivity()
        }
    }

    override fun addObservers() {
        viewModel = ViewModelProvider(this)[HomeVM::class.java]
        viewModelDefault(viewModel)

        viewModel.extraServiceRes.observe(this) { extraService ->
            initExtraServiceList(extraService)
        }
        viewModel.getExtraService()
    }

    override fun setUpClicks() {

    }

    private fun initExtraServiceList(serviceList: List<ExtraService>) {
        // A new adapter is built for every emission and replaces the previous one on the
        // RecyclerView.
        val serviceAdapter = BaseAdapter<ExtraService>()
        serviceAdapter.setListOfItems(serviceList)
        // The cast relies on setViewHolder below inflating ItemQuickLinkBinding for every row.
        serviceAdapter.setHolderBinding { data, _, viewBinding ->
            val binding = viewBinding as ItemQuickLinkBinding
            if (isBlank(data.image)) {
                binding.imgIcon.setImgDrawable(R.drawable.ic_browser)
            } else {
                // For a base link B and image a.png, the request goes to B/a.png.
                val imgUrl = viewModel.extraServiceLink + "/" + data.image
                Print.P("url : $imgUrl")
                binding.imgIcon.loadNetworkImage(imgUrl)
            }
            binding.tvServiceMore.text = data.title

            binding.root.setOnClickListener {
                // Taps on items whose redirectUrl is blank do nothing.
                data.redirectUrl.apply {
                    if (!isBlank(this))
                        aepsSdkCustomTab(this.toString(), this@QuickLinkAll)
                }
            }
        }
        serviceAdapter.setViewHolder { parent ->
            ItemQuickLinkBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        }
        binding.rvServiceItems.adapter = serviceAdapter
    }

}
