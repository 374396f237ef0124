/*
 * Shows a splash layout, then chooses the first real screen from preference flags and finishes
 * itself so that back cannot return to it. A non-blank user_logged_in value takes priority over
 * the intro flag, which is checked only when that value is blank.
 */
package com.app.quick2pay.ui

import android.content.Intent
import android.os.Bundle
import androidx.core.os.HandlerCompat
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivitySplashBinding
import com.app.quick2pay.ui.auth.ActivityIntro
import com.app.quick2pay.ui.auth.ActivityLogin
import com.app.quick2pay.util.extension.isBlank

class SplashActivity : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivitySplashBinding.inflate(layoutInflater)
    }
    private val SPLASH_DELAY: Long = 2000 // 2 seconds

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onInit() {
        // The handler posts to the main looper, so the routing and startActivity run on the UI
        // thread.
        val handler = HandlerCompat.createAsync(mainLooper)
        // After a fixed 2000 ms the app routes to the home screen, to the intro until it has been
        // shown, or to login.
        handler.postDelayed({
            val loginStatus = AppPref.getValue("user_logged_in")
            // Any value that isBlank rejects counts as logged in; its content is not otherwise
            // checked.
            val isLoggedIn = !isBlank(loginStatus)
            val intent = if (isLoggedIn) {
                Intent(this, MainActivity::class.java)
            } else if (isBlank(AppPref.getValue("is_intro_shown"))) {
                Intent(this, ActivityIntro::class.java)
            } else {
                Intent(this, ActivityLogin::class.java)
            }
            startActivity(intent)
            finish() // Close the splash activity
        }, SPLASH_DELAY)
    }

    override fun setUpClicks() {
    }
}
