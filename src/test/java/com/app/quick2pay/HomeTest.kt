package com.app.quick2pay

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.quick2pay.ui.ContactUs
import com.app.quick2pay.ui.MainActivity
import com.app.quick2pay.ui.bbps.BbpsProviderList
import com.app.quick2pay.ui.fragment.AffiliateFrag
import com.app.quick2pay.ui.fragment.CustomerFrag
import com.app.quick2pay.ui.fragment.HomeFrag
import com.app.quick2pay.ui.fragment.ProfileFrag
import com.app.quick2pay.ui.fragment.ServiceFrag
import com.app.quick2pay.ui.quicklink.QuickLinkAll
import com.app.quick2pay.ui.recharge.ActivityEnterNumber
import com.app.quick2pay.ui.services.ActivityServiceList
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.messaging.FirebaseMessaging
import ipayaeps.mobile.sdk.ui.IPayAepsMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen of a logged-in retailer, once home has loaded its sections. */
fun openHome(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitFor("home") { main.view<RecyclerView>(R.id.rvService).adapter?.itemCount == 3 && main.view<TextView>(R.id.tvMainWallet).text.isNotEmpty() }
    return main
}

fun RecyclerView.row(position: Int): View {
    measure(0, 0)
    layout(0, 0, 1000, 5000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The sub-service or category named label in a home section's grid. */
fun MainActivity.homeItem(section: Int, label: String): View {
    val rows = view<RecyclerView>(section)
    for (i in 0 until rows.adapter!!.itemCount) {
        val grid = rows.row(i).findViewById<RecyclerView>(R.id.rvItems)!!
        for (j in 0 until grid.adapter!!.itemCount) {
            val item = grid.row(j)
            if (item.findViewById<TextView>(R.id.tvServiceMore)?.text == label) return item
        }
    }
    throw AssertionError("$label not on home")
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun logIn() = login()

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
        waitFor("affiliate") { shown() is AffiliateFrag && shown()?.requireArguments()?.getInt("position") == 0 }
        main.onBackPressed()
        waitFor("home") { shown() is HomeFrag && nav.selectedItemId == R.id.home }
        main.onBackPressed()
        waitFor("exit question") { dialogMessage() == "Really want to exit form app?" }
    }

    @Test
    fun homeShowsProfileBalancesSectionsAndRefreshes() {
        val main = openHome()
        assertEquals("Asha Retail", main.view<TextView>(R.id.tvSName).text)
        assertEquals("12 Main Road", main.view<TextView>(R.id.tvSAddress).text)
        val wallet = main.view<TextView>(R.id.tvMainWallet).text.removePrefix("₹ ").toString().toDouble()
        val aeps = main.view<TextView>(R.id.tvAepsWallet).text.removePrefix("₹ ").toString().toDouble()
        assertEquals("₹ ${wallet + aeps}", main.view<TextView>(R.id.tvTotalBal).text)
        assertEquals(2, main.view<RecyclerView>(R.id.rvAfService).adapter!!.itemCount)
        assertEquals(View.GONE, main.view<View>(R.id.secShimmer).visibility)
        val links = main.view<View>(R.id.secServiceLink).findViewById<RecyclerView>(R.id.rvItems)!!
        assertEquals(2, links.adapter!!.itemCount)
        links.row(0).tap()
        val tab = nextStarted(main)!!
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertTrue(tab.dataString!!.endsWith("/terms"))

        val swipe = main.view<SwipeRefreshLayout>(R.id.secSwipe)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(View.VISIBLE, main.view<View>(R.id.secShimmer).visibility)
        waitFor("reload") { main.view<View>(R.id.secShimmer).visibility == View.GONE && !swipe.isRefreshing }
    }

    @Test
    fun subServicesRouteBySlug() {
        val main = openHome()
        val routes = mapOf("Mobile" to "MOBILE", "DTH" to "DTH", "Electricity" to "electricity")
        for ((label, data) in routes) {
            main.homeItem(R.id.rvService, label).tap()
            val started = nextStarted(main)!!
            val screen = if (label == "Electricity") BbpsProviderList::class.java else ActivityEnterNumber::class.java
            assertEquals(screen.name, started.component?.className)
            assertEquals(data, started.getStringExtra("DATA"))
        }
        main.homeItem(R.id.rvService, "DMT").tap()
        assertEquals("Under Development", latestToast())
        main.homeItem(R.id.rvService, "Gas").tap()
        assertEquals("Gas bills resume next week", latestToast())
        main.homeItem(R.id.rvService, "Payout").tap()
        assertTrue(latestDialog() is BottomSheetDialog && latestDialog().findViewById<View>(R.id.etMobile) != null)
        latestDialog().dismiss()
        main.homeItem(R.id.rvService, "Micro ATM").tap()
        assertTrue(latestDialog().findViewById<View>(R.id.radioCW) != null)
        latestDialog().dismiss()
        main.homeItem(R.id.rvService, "AEPS").tap()
        waitFor("AEPS SDK") { nextStarted(main)?.component?.className == IPayAepsMainActivity::class.java.name }
    }

    @Test
    fun quickLinksContactServiceTabAndProfile() {
        val links = Robolectric.buildActivity(QuickLinkAll::class.java).setup().get()
        val grid = links.view<RecyclerView>(R.id.rvServiceItems)
        waitFor("links") { grid.adapter?.itemCount == 2 }
        grid.row(1).tap()
        assertTrue(nextStarted(links)!!.dataString!!.endsWith("/terms"))

        val contact = Robolectric.buildActivity(ContactUs::class.java).setup().get()
        assertEquals("support@quick2pay.example", contact.view<TextView>(R.id.tvSupportEmail).text)
        contact.click(R.id.imgCall)
        assertEquals("tel:9000000001", nextStarted(contact)!!.dataString)
        contact.click(R.id.imgEmail)
        assertEquals(Intent.ACTION_SENDTO, nextStarted(contact)!!.action)

        val main = openHome()
        main.selectFragment(R.id.service, 1)
        waitFor("service tab") { main.view<TextView>(R.id.tvServiceTitle).text == "Banking" }
        assertEquals(4, main.view<RecyclerView>(R.id.rvServiceItems).adapter!!.itemCount)
        main.selectFragment(R.id.more)
        waitFor("profile") { main.findViewById<TextView>(R.id.tvShop)?.text == "Asha Mobile Point" }
        main.click(R.id.btnServices)
        assertEquals(ActivityServiceList::class.java.name, nextStarted(main)!!.component?.className)
        val services = Robolectric.buildActivity(ActivityServiceList::class.java).setup().get()
        waitFor("services") { services.view<TextView>(R.id.tvServiceTitle).text == "Recharge" }
    }
}
