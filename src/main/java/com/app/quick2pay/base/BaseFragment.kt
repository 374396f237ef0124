/*
 * Fragment base that forwards loading, toast and dialog calls to the hosting BaseActivity, so it
 * only works inside one; any other host fails the cast.
 */
package com.app.quick2pay.base

import androidx.fragment.app.Fragment
import com.app.quick2pay.viewmodels.BaseVM

open class BaseFragment : Fragment() {
    private val base get() = requireActivity() as BaseActivity

    fun showLoading() = base.showLoading()

    fun hideLoading() = base.hideLoading()

    fun showToast(message: String?, type: Int = 1) = base.showToast(message, type)

    fun showErrorDialog(message: String?, type: Int) = base.showErrorDialog(message, type)

    /**
     * Unlike viewModelDefault, this hides the loader on error and observes with the view
     * lifecycle.
     */
    fun vmErrorAndValidation(viewModel: BaseVM) {
        viewModel.error.observe(viewLifecycleOwner) {
            hideLoading()
            showErrorDialog(it, 3)
        }
    }
}
