/*
 * Shows the same share-card preview as the image version, plus a YouTube player for the product
 * video. onInit fills the card from intent extras and preferences and registers the player view as
 * an observer of the activity lifecycle. It then takes a video id from the "videoUrl" extra and
 * loads that id once the player reports ready. The player is released in onDestroy. Both share
 * buttons pass the secFrame root through ViewSnapUtil before handing its callback value and
 * shareContent to a share helper.
 */
package com.app.quick2pay.ui.affliate

import android.os.Bundle
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityVideoPreviewBinding
import com.app.quick2pay.util.ViewSnapUtil
import com.app.quick2pay.util.extension.loadNetworkImage
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import kotlin.LazyThreadSafetyMode

class AffiliateProductVideoPreview : BaseActivity() {
    private val binding: ActivityVideoPreviewBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityVideoPreviewBinding.inflate(layoutInflater)
    }

    private var shareContent = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        val imageUrl = intent.getStringExtra("imageUrl")
        val videoUrl = intent.getStringExtra("videoUrl")
        shareContent = intent.getStringExtra("shareContent").toString()

        binding.secFrame.imgBanner.loadNetworkImage(imageUrl)
        binding.secFrame.tvName.text = AppPref.getValue("user_name")
        binding.secFrame.tvContact.text = AppPref.getValue("user_mobile")

        // Lets the player view react to this activity's lifecycle events on its own.
        lifecycle.addObserver(binding.youtubePlayerView)
        // The video id is the last path segment, without any query part
        val lastSegment = videoUrl.toString().split("/").last()
        val vId = lastSegment.split("?").first()

        binding.youtubePlayerView.addYouTubePlayerListener(object :
            AbstractYouTubePlayerListener() {
            // The player object is only obtained through this callback, so the captured vId is
            // loaded here, starting at 0 seconds.
            override fun onReady(youTubePlayer: YouTubePlayer) {
                youTubePlayer.loadVideo(vId, 0f)
            }
        })

    }

    override fun addObservers() {

    }

    override fun setUpClicks() {
        binding.imgBack.setOnClickListener {
            closeActivity()
        }

        binding.imgOtherShare.setOnClickListener {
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

    /**
     * Frees the player's resources once the activity is destroyed, since the view was also tied to
     * the lifecycle in onInit.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.youtubePlayerView.release()
    }
}
