/*
 * Shows a two-level service picker. It loads services through HomeVM and lists their names in a
 * side menu that opens at the position passed in the arguments. The grid then shows the
 * sub-services of whichever entry is selected. The observer is registered before getServices is
 * called, so each emitted list rebuilds both menu and grid.
 */
package com.app.quick2pay.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.base.BaseFragment
import com.app.quick2pay.databinding.ActivityServicesBinding
import com.app.quick2pay.model.ServiceModel
import com.app.quick2pay.util.extension.loadNetworkImage
import com.app.quick2pay.viewmodels.HomeVM

/**
 * Bundle key that newInstance writes the start position under and onViewCreated reads it back
 * from.
 */
private const val ARG_PARAM1 = "position"

/** The service tab: the services as ActivityServiceList shows them, starting at the service at position. */
class ServiceFrag : BaseFragment() {
    private lateinit var binding: ActivityServicesBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ActivityServicesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(this)[HomeVM::class.java]
        vmErrorAndValidation(viewModel)
        // Observing with viewLifecycleOwner ties the subscription to the view. requireArguments
        // inside throws unless the fragment was built through newInstance.
        viewModel.servicesRes.observe(viewLifecycleOwner) { services ->
            showSideMenu(binding, services.map { "${it.serviceName}" }, requireArguments().getInt(ARG_PARAM1)) { p ->
                showGrid(binding.rvServiceItems, services[p].subService.orEmpty()) { item: ServiceModel, child ->
                    child.imgIcon.loadNetworkImage(item.iconUrl)
                    child.tvServiceMore.text = item.serviceName
                }
            }
        }
        viewModel.getServices()
    }

    companion object {
        @JvmStatic
        fun newInstance(position: Int) = ServiceFrag().apply { arguments = Bundle().apply { putInt(ARG_PARAM1, position) } }
    }
}
