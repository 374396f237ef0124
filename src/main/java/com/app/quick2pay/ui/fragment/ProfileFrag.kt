/*
 * Profile fragment that fills name, mobile, shop and address from stored preferences once, at view
 * creation, and links to the service list. Values are not refreshed while the view exists.
 */
package com.app.quick2pay.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.base.BaseFragment
import com.app.quick2pay.databinding.FragmentProfileBinding
import com.app.quick2pay.ui.services.ActivityServiceList
import com.app.quick2pay.util.extension.openActivity

class ProfileFrag : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentProfileBinding.inflate(inflater, container, false)
        binding.tvName.text = AppPref.getValue("user_name")
        binding.tvMobile.text = AppPref.getValue("user_mobile")
        binding.tvShop.text = AppPref.getValue("shopname")
        // The four parts are joined with comma and space, and unset keys read as empty, so a
        // missing city yields a, , c, d.
        binding.tvAddress.text = listOf("address", "city", "state", "pincode").joinToString(", ") { AppPref.getValue(it) }
        binding.btnServices.setOnClickListener { openActivity(ActivityServiceList::class.java) }
        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance() = ProfileFrag()
    }
}
