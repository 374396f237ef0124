/*
 * Fragment showing affiliate departments in a side menu and the selected department's categories
 * in a grid; tapping a category opens AffiliateProduct with its label and id. The initial
 * selection comes from the position argument that newInstance sets, and errors reach the user
 * through vmErrorAndValidation.
 */
package com.app.quick2pay.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.base.BaseFragment
import com.app.quick2pay.databinding.ActivityServicesBinding
import com.app.quick2pay.model.CategoryListItem
import com.app.quick2pay.ui.affliate.AffiliateProduct
import com.app.quick2pay.util.extension.loadNetworkImage
import com.app.quick2pay.viewmodels.HomeVM

class AffiliateFrag : BaseFragment() {
    private lateinit var binding: ActivityServicesBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ActivityServicesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(this)[HomeVM::class.java]
        vmErrorAndValidation(viewModel)
        // The callback index p indexes the same departments list the labels were built from, so
        // menu order and grid content stay aligned.
        viewModel.departmentRes.observe(viewLifecycleOwner) { departments ->
            showSideMenu(binding, departments.map { "${it.label}" }, requireArguments().getInt("position")) { p ->
                showGrid(binding.rvServiceItems, departments[p].categoryList.orEmpty()) { item: CategoryListItem, child ->
                    child.imgIcon.loadNetworkImage("https://images.incomeowl.in/incomeowl/${item.img}")
                    child.tvServiceMore.text = item.label
                    child.root.setOnClickListener {
                        startActivity(Intent(requireActivity(), AffiliateProduct::class.java).apply {
                            // String templates turn a null label or id into the text null in the
                            // extras.
                            putExtra("title", "${item.label}")
                            putExtra("depId", "${item.id}")
                        })
                    }
                }
            }
        }
        // Departments are requested once per view creation; there is no refresh.
        viewModel.getDepartment()
    }

    companion object {
        @JvmStatic
        fun newInstance(position: Int) = AffiliateFrag().apply { arguments = Bundle().apply { putInt("position", position) } }
    }
}
