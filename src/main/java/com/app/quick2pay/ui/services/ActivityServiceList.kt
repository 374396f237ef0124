/*
 * Shows a two-pane service catalog: services from HomeVM fill a side menu in rvService, and
 * picking a row fills rvServiceItems with that service's sub-services and sets tvServiceTitle.
 * Data enters through the servicesRes observer, which calls initServiceList. That method builds
 * the menu adapter, then calls initServiceItemList for the right pane, either for the first entry
 * or from row clicks. The selected row index lives in a local captured by the menu's bind and
 * click lambdas, so it resets whenever a new list arrives.
 */
package com.app.quick2pay.ui.services

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import com.app.quick2pay.R
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.base.BaseAdapter
import com.app.quick2pay.databinding.ActivityServicesBinding
import com.app.quick2pay.databinding.ItemHomeServicesChildBinding
import com.app.quick2pay.databinding.ItemServiceSideMenuBinding
import com.app.quick2pay.model.ServiceModel
import com.app.quick2pay.util.extension.loadNetworkImage
import com.app.quick2pay.util.extension.shouldNotHide
import com.app.quick2pay.util.extension.textColor
import com.app.quick2pay.viewmodels.HomeVM
import androidx.lifecycle.ViewModelProvider

class ActivityServiceList : BaseActivity() {

    /**
     * Inflated on first access from onCreate; NONE skips synchronization, so the binding should
     * only be read from the main thread.
     */
    private val binding: ActivityServicesBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityServicesBinding.inflate(layoutInflater)
    }

    private lateinit var viewModel: HomeVM


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        // addObservers reads this lateinit field, so this assignment has to run before it or the
        // access throws.
        viewModel = ViewModelProvider(this)[HomeVM::class.java]
    }

    override fun addObservers() {
        viewModelDefault(viewModel, true)
        with(viewModel) {
            // Registered before getServices is called so the result it produces reaches
            // initServiceList.
            servicesRes.observe(this@ActivityServiceList) {
                initServiceList(it)
            }
            getServices()
        }
    }

    override fun setUpClicks() {

    }

    override fun backPressedEvent(): Boolean {
        backClickEvents()
        return false
    }



    private fun initServiceList(serviceList: List<ServiceModel>) {

        // Shared by every row's bind and click lambdas; starts at 0 so the first row is
        // highlighted before any click, and restarts at 0 each time a new list arrives.
        var selectedPos = 0

        with(binding.rvService) {
            val serviceAdapter = BaseAdapter<ServiceModel>()
            serviceAdapter.setListOfItems(serviceList)
            serviceAdapter.setHolderBinding { item: ServiceModel, position: Int, viewBinding: ViewBinding ->
                with(viewBinding as ItemServiceSideMenuBinding) {
                    tvProductName.text = item.serviceName
                    // All four selection checks compare against selectedPos, so rebinding a row is
                    // what moves the highlight.
                    ivBottomCorner.shouldNotHide(selectedPos == position)
                    ivTopCorner.shouldNotHide(selectedPos == position)
                    appCompatImageView2.shouldNotHide(selectedPos == position)
                    tvProductName.textColor(
                        if (selectedPos == position) R.color.colorPrimary_Deep else R.color.white
                    )

                    clParentBg.setOnClickListener {
                        binding.tvServiceTitle.text = item.serviceName
                        // Rebinds the old row before selectedPos changes and the new row after;
                        // moving from 0 to 3 redraws row 0 unhighlighted and row 3 highlighted.
                        serviceAdapter.notifyItemChanged(selectedPos)
                        selectedPos = position
                        serviceAdapter.notifyItemChanged(position)

                        // An empty list still installs a new adapter, clearing sub-services left
                        // from the previous selection.
                        if (item.subService.isNullOrEmpty()) {
                            initServiceItemList(ArrayList())
                        } else {
                            initServiceItemList(item.subService)
                        }
                    }
                }

            }
            serviceAdapter.setViewHolder {
                ItemServiceSideMenuBinding.inflate(
                    LayoutInflater.from(
                        it.context
                    ), it, false
                )

            }

            adapter = serviceAdapter

            // Row 0 is highlighted regardless, but the title and right pane are filled only when
            // it has sub-services; otherwise they stay as they were until a row is clicked.
            val firstSubServices = serviceList.firstOrNull()?.subService
            if (!firstSubServices.isNullOrEmpty()) {
                with(binding) {
                    tvServiceTitle.text = serviceList[0].serviceName
                    initServiceItemList(firstSubServices)
                }
            }
        }

    }


    private fun initServiceItemList(serviceItemList: List<ServiceModel>) {

        with(binding.rvServiceItems) {
            // Each call builds a fresh adapter that replaces whatever the right pane showed
            // before.
            val serviceItemsAdapter = BaseAdapter<ServiceModel>()
            serviceItemsAdapter.setListOfItems(serviceItemList)
            serviceItemsAdapter.setHolderBinding { item: ServiceModel, _: Int, viewBinding: ViewBinding ->
                with(viewBinding as ItemHomeServicesChildBinding) {
                    imgIcon.loadNetworkImage(item.iconUrl)
                    tvServiceMore.text = item.serviceName
                    // Sub-service items are not clickable yet
                    root.setOnClickListener {

                    }
                }

            }
            serviceItemsAdapter.setViewHolder {
                ItemHomeServicesChildBinding.inflate(
                    LayoutInflater.from(
                        it.context
                    ), it, false
                )

            }

            adapter = serviceItemsAdapter
        }
    }






    private fun backClickEvents() {
        closeActivity()
    }


}
