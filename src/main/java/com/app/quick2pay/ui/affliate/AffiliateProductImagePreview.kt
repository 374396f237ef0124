/*
 * Shows a shareable preview card for an affiliate product, with the banner from the "imageUrl"
 * extra and the stored user name and mobile number laid out inside secFrame. Both share buttons
 * hand the secFrame root view to ViewSnapUtil. Whatever its callback receives is then passed,
 * together with the "shareContent" extra, to the general share helper or to the WhatsApp helper.
 */
package com.app.quick2pay.ui.affliate

import android.os.Bundle
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityImagePreviewBinding
import com.app.quick2pay.util.ViewSnapUtil
import com.app.quick2pay.util.extension.loadNetworkImage
import kotlin.LazyThreadSafetyMode

class AffiliateProductImagePreview : BaseActivity() {
    private val binding: ActivityImagePreviewBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityImagePreviewBinding.inflate(layoutInflater)
    }

    private var shareContent = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        val imageUrl = intent.getStringExtra("imageUrl")
        // A missing extra yields null, and null.toString() gives the text "null", so that text is
        // what gets shared.
        shareContent = intent.getStringExtra("shareContent").toString()

        binding.secFrame.imgBanner.loadNetworkImage(imageUrl)
        binding.secFrame.tvName.text = AppPref.getValue("user_name")
        binding.secFrame.tvContact.text = AppPref.getValue("user_mobile")
    }

    override fun addObservers() {

    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener {
            closeActivity()
        }

        binding.imgOtherShare.setOnClickListener {
            // The value ViewSnapUtil hands to this callback becomes the last argument of
            // otherShareApps, so sharing is started from inside the callback rather than directly
            // by the click listener.
            ViewSnapUtil {
                otherShareApps(this, shareContent, it)
            }.getViewUri(binding.secFrame.root, this)
        }

        binding.imgWShare.setOnClickListener {
            ViewSnapUtil {
                openWhatsApp(this, "", shareContent, it)
            }.getViewUri(binding.secFrame.root, this)
        }
    }

    override fun backPressedEvent(): Boolean {
        backClickEvents()
        return false
    }

    private fun backClickEvents() {
        closeActivity()
    }
}
