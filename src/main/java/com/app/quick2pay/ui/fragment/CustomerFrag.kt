/*
 * Fragment listing remitters in a grid with pull to refresh, opening the beneficiary list for the
 * tapped customer's mobile. Everything is wired in onCreateView, reusing the shared report layout
 * with its back button hidden.
 */
package com.app.quick2pay.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.base.BaseFragment
import com.app.quick2pay.databinding.ActivityCommonReportBinding
import com.app.quick2pay.model.Remitter
import com.app.quick2pay.ui.payout.ActivityBenList
import com.app.quick2pay.util.extension.gone
import com.app.quick2pay.util.extension.shouldVisible
import com.app.quick2pay.viewmodels.HomeVM

class CustomerFrag : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ActivityCommonReportBinding.inflate(inflater, container, false)
        val viewModel = ViewModelProvider(this)[HomeVM::class.java]
        binding.imgBack.gone()
        binding.tvTitle.text = "Customers"
        binding.swipeRefresh.setOnRefreshListener { viewModel.getRemitters() }
        // Observers are tied to the fragment rather than its view; each emission stops the
        // spinner, toggles the empty message and rebuilds the grid.
        viewModel.remittersRes.observe(this) { remitters ->
            binding.swipeRefresh.isRefreshing = false
            binding.tvNoData.shouldVisible(remitters.isEmpty())
            showGrid(binding.rvList, remitters) { item: Remitter, child ->
                child.tvServiceMore.text = "${item.name}\n${item.mobile}"
                child.root.setOnClickListener {
                    startActivity(Intent(requireActivity(), ActivityBenList::class.java).putExtra("mobile", item.mobile))
                }
            }
        }
        // Unlike vmErrorAndValidation, errors here do not hide the loader.
        viewModel.error.observe(this) { showErrorDialog(it, 3) }
        viewModel.getRemitters()
        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance() = CustomerFrag()
    }
}
