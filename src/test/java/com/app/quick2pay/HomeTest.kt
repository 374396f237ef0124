/*
 * Robolectric tests of the logged-in home flow, with login() run before each test. They open the
 * main screen and follow taps through tabs, quick links, service sections, contact actions and
 * affiliate product previews. Each step checks which activity or intent starts next, which toast
 * or dialog appears, and what the lists contain.
 */
package com.app.quick2pay

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.app.quick2pay.ui.ContactUs
import com.app.quick2pay.ui.affliate.AffiliateProduct
import com.app.quick2pay.ui.affliate.AffiliateProductImagePreview
import com.app.quick2pay.ui.affliate.AffiliateProductVideoPreview
import com.app.quick2pay.ui.bbps.BbpsProviderList
import com.app.quick2pay.ui.fragment.AffiliateFrag
import com.app.quick2pay.ui.fragment.CustomerFrag
import com.app.quick2pay.ui.fragment.HomeFrag
import com.app.quick2pay.ui.fragment.ProfileFrag
import com.app.quick2pay.ui.fragment.ServiceFrag
import com.app.quick2pay.ui.quicklink.QuickLinkAll
import com.app.quick2pay.ui.services.ActivityServiceList
import com.app.quick2pay.viewmodels.HomeVM
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Asserts the row's more label is visible before tapping it, so a hidden link fails the test
 * instead of silently doing nothing.
 */
private fun View.more() = findViewById<View>(R.id.tvServiceMore)!!.also { assertEquals(View.VISIBLE, it.visibility) }.tap()

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun logIn() = login()

    // Checks the push topic and the notification permission requested on start, and that each
    // bottom-nav tab swaps in its fragment. It also checks that the floating button opens the
    // affiliate tab at position 0, and that back returns home first and only then asks to exit.
    @Test
    fun tabsFabBackAndExit() {
        val main = openHome()
        assertTrue("ipay_general" in FirebaseMessaging.getInstance().topics)
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).lastRequestedPermission.requestedPermissions.last())
        val nav = main.view<BottomNavigationView>(R.id.bottomNavigationView)
        val shown = { main.supportFragmentManager.findFragmentById(R.id.container) }
        for ((id, tab) in listOf(R.id.customer to CustomerFrag::class, R.id.service to ServiceFrag::class, R.id.more to ProfileFrag::class)) {
            nav.selectedItemId = id
            waitFor("tab") { tab.isInstance(shown()) }
        }
        main.click(R.id.fabButton)
        waitFor("affiliate") { shown() is AffiliateFrag && shown()!!.requireArguments().getInt("position") == 0 }
        main.onBackPressed()
        waitFor("home") { shown() is HomeFrag && nav.selectedItemId == R.id.home }
        main.onBackPressed()
        waitFor("exit question") { dialogMessage() == "Really want to exit form app?" }
    }

    @Test
    fun homeShowsProfileBalancesSectionsAndRefreshes() {
        val main = openHome()
        assertEquals("Asha Retail", main.text(R.id.tvSName))
        assertEquals("12 Main Road", main.text(R.id.tvSAddress))
        // Strips the currency prefix and parses the rest, so the total must equal the main wallet
        // plus the AEPS wallet within 0.001.
        val wallet = { id: Int -> main.view<TextView>(id).text.removePrefix("₹ ").toString().toDouble() }
        assertEquals(wallet(R.id.tvMainWallet) + wallet(R.id.tvAepsWallet), wallet(R.id.tvTotalBal), 0.001)
        val links = main.view<View>(R.id.secServiceLink).findViewById<RecyclerView>(R.id.rvItems)!!
        assertEquals(6, links.count())
        links.row(0).tap()
        assertTrue(nextStarted(main)!!.run { action == Intent.ACTION_VIEW && dataString!!.endsWith("/terms") })
        main.view<View>(R.id.secServiceLink).more()
        assertEquals(QuickLinkAll::class.java.name, nextStarted(main)!!.component?.className)
        // A pull-to-refresh must show the shimmer at once and hide it when the reload completes.
        refresh(main.view(R.id.secSwipe))
        assertEquals(View.VISIBLE, main.view<View>(R.id.secShimmer).visibility)
        waitFor("reload") { main.view<View>(R.id.secShimmer).visibility == View.GONE }
    }

    // Sub-services route by slug. A bill slug opens the provider list with the slug in the DATA
    // extra, services that are not built yet show a generic or custom toast, and payout opens a
    // sheet that asks for a mobile.
    @Test
    fun subServicesRouteBySlug() {
        val main = openHome()
        main.homeItem(R.id.rvService, "Electricity").tap()
        val started = nextStarted(main)!!
        assertEquals(BbpsProviderList::class.java.name, started.component?.className)
        assertEquals("electricity", started.getStringExtra("DATA"))
        main.homeItem(R.id.rvService, "DMT").tap()
        assertEquals("Under Development", latestToast())
        main.homeItem(R.id.rvService, "Gas").tap()
        assertEquals("Gas bills resume next week", latestToast())
        main.homeItem(R.id.rvService, "Payout").tap()
        assertTrue(sheet().findViewById<View>(R.id.etMobile) != null)
    }

    @Test
    fun quickLinksContactServiceTabAndProfile() {
        val links = open(QuickLinkAll::class.java)
        val grid = links.view<RecyclerView>(R.id.rvServiceItems)
        waitFor("links") { grid.count() == 6 }
        grid.row(1).tap()
        assertTrue(nextStarted(links)!!.dataString!!.endsWith("/terms"))

        val contact = open(ContactUs::class.java)
        assertEquals("support@quick2pay.example", contact.text(R.id.tvSupportEmail))
        contact.click(R.id.imgCall)
        // Call must open the dialer with a tel: URI, and email must start a SENDTO compose intent.
        assertEquals("tel:9000000001", nextStarted(contact)!!.dataString)
        contact.click(R.id.imgEmail)
        assertEquals(Intent.ACTION_SENDTO, nextStarted(contact)!!.action)

        val main = openHome()
        // A home section's more link jumps to the service tab with that section selected and its
        // items listed.
        main.view<RecyclerView>(R.id.rvService).row(2).more()
        waitFor("service tab") { main.text(R.id.tvServiceTitle) == "Bill Payment" }
        assertEquals(7, main.view<RecyclerView>(R.id.rvServiceItems).count())
        main.selectFragment(R.id.more)
        waitFor("profile") { main.findViewById<TextView>(R.id.tvShop)?.text == "Asha Mobile Point" }
        main.click(R.id.btnServices)
        assertEquals(ActivityServiceList::class.java.name, nextStarted(main)!!.component?.className)
        val services = open(ActivityServiceList::class.java)
        waitFor("services") { services.text(R.id.tvServiceTitle) == "Recharge" }
        // Setting an empty list on the main thread exercises the services screen's empty-data
        // path; the test passes if nothing throws.
        ViewModelProvider(services)[HomeVM::class.java].servicesRes.value = arrayListOf()
    }

    // Categories that are not built yet show a toast. A built one opens its product list, where an
    // image row opens a preview with the retailer's details and share actions, and a video row
    // opens a player with the video link.
    @Test
    fun categoryProductsPreviewsAndSharing() {
        val main = openHome()
        main.homeItem(R.id.rvAfService, "Insurance").tap()
        assertEquals("Under Development", latestToast())
        main.homeItem(R.id.rvAfService, "Credit Card").tap()
        val products = open(AffiliateProduct::class.java, awaitStart(main, AffiliateProduct::class.java))
        assertEquals("Credit Card", products.text(R.id.tvTitle))
        val rows = products.view<RecyclerView>(R.id.rvList)
        waitFor("products") { rows.count() == 2 }

        rows.row(0).tap()
        val image = open(AffiliateProductImagePreview::class.java, awaitStart(products, AffiliateProductImagePreview::class.java))
        assertEquals("Asha Retail", image.text(R.id.tvName))
        assertEquals(RETAILER, image.text(R.id.tvContact))
        image.click(R.id.imgOtherShare)
        val share = nextStarted(image)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Apply for the Platinum Card today", share.getStringExtra(Intent.EXTRA_TEXT))
        image.click(R.id.imgWShare)
        val whatsApp = nextStarted(image)!!
        // The direct share targets one fixed app package and carries the image as a content URI.
        assertEquals("com.whatsapp", whatsApp.`package`)
        assertEquals("content", whatsApp.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
        // With activity resolution checked and only the chooser resolvable, the same tap must fall
        // back to a system chooser.
        shadowOf(image.application).checkActivities(true)
        shadowOf(image.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER), ResolveInfo())
        image.click(R.id.imgWShare)
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(image)!!.action)

        rows.row(1).tap()
        val video = awaitStart(products, AffiliateProductVideoPreview::class.java)
        assertEquals("https://youtu.be/aqz-KE-bpKQ?si=share", video.getStringExtra("videoUrl"))
        // Builds and destroys the preview so that its setup and teardown run without error.
        Robolectric.buildActivity(AffiliateProductVideoPreview::class.java, video).setup().destroy()
    }
}
