/*
 * Builds a fund-request QR page from two sources. The merchant address, shop name and mobile come
 * from preferences, while the account details and the QR image URL come from the launching intent.
 * The Share button captures the invoice section and passes the result on to the share helper.
 */
package com.app.quick2pay.ui

import android.os.Bundle
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityLoadWalletQrBinding
import com.app.quick2pay.ui.affliate.otherShareApps
import com.app.quick2pay.util.ViewSnapUtil
import com.app.quick2pay.util.extension.loadImageWithCallback

class LoadWalletQR : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityLoadWalletQrBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        val address = AppPref.getValue("address")
        val city = AppPref.getValue("city")
        val state = AppPref.getValue("state")
        val pincode = AppPref.getValue("pincode")
        val shopName = AppPref.getValue("shopname")
        val userMobile = AppPref.getValue("user_mobile")

        // The four parts are joined with commas exactly as returned, with no skipping of empty
        // parts.
        binding.tvAddress.text = "$address, $city, $state, $pincode"
        binding.tvShop.text = shopName
        binding.tvMerchantNumber.text = userMobile
        binding.tvAccountDetails.text = intent.getStringExtra("accountDetails")
        // The loader is dismissed only from the image callback, so it stays visible until
        // loadImageWithCallback invokes that callback.
        showLoading()
        // A Kotlin string template turns a missing qrUrl extra into the text "null" rather than
        // null.
        binding.imgQRCode.loadImageWithCallback("${intent.getStringExtra("qrUrl")}") {
            hideLoading()
        }
    }

    override fun addObservers() {

    }

    override fun setUpClicks() {
        binding.btnShare.setOnClickListener {
            // ViewSnapUtil gets binding.secInvoice, and its callback receives a URI, which is
            // handed to otherShareApps under a fixed title.
            ViewSnapUtil { bitmapUri ->
                otherShareApps(this,"Fund Request QR",bitmapUri)
            }.getViewUri(binding.secInvoice, this)
        }
        binding.imgBack.setOnClickListener{
            closeActivity()
        }
    }

}
