/*
 * Robolectric tests of which screen the app routes to at launch. splashRoute opens the splash
 * screen, advances the main looper by two seconds of simulated time, and returns the class name of
 * the activity the splash then started. On a first launch the route goes to the intro, which has
 * three carousel slides and whose next button leads to login. Once the intro has been passed, the
 * splash routes straight to login. A saved login flag routes it to the main screen.
 */
package com.app.quick2pay

import android.os.Looper
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.ui.MainActivity
import com.app.quick2pay.ui.SplashActivity
import com.app.quick2pay.ui.auth.ActivityIntro
import com.app.quick2pay.ui.auth.ActivityLogin
import java.time.Duration
import org.imaginativeworld.whynotimagecarousel.ImageCarousel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private fun splashRoute(): String? {
        val splash = open(SplashActivity::class.java)
        // idleFor moves the shadow clock, so work the splash posted with a delay of up to two
        // seconds runs before nextStarted is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        return nextStarted(splash)?.component?.className
    }

    @Test
    fun firstLaunchShowsTheIntroThenLogin() {
        assertEquals(ActivityIntro::class.java.name, splashRoute())
        val intro = open(ActivityIntro::class.java)
        assertEquals(3, intro.view<ImageCarousel>(R.id.carousel).slides.childCount)
        intro.click(R.id.secNext)
        assertEquals(ActivityLogin::class.java.name, nextStarted(intro)?.component?.className)
        assertEquals(ActivityLogin::class.java.name, splashRoute())
    }

    @Test
    fun savedLoginOpensMain() {
        AppPref.setValue("user_logged_in", "yes")
        assertEquals(MainActivity::class.java.name, splashRoute())
    }
}
