package com.app.quick2pay

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.quick2pay.ui.reciept.TransactionReceipt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Opens the report labelled label from home's report sheet; its rows once loaded. */
fun openReport(label: String): Pair<android.app.Activity, RecyclerView> {
    val main = openHome()
    main.click(R.id.tvTxnReportBtn)
    chooseItem(label)
    val intent = nextStarted(main)!!
    val report = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
    val rows = report.view<RecyclerView>(R.id.rvList)
    waitFor(label) { (rows.adapter?.itemCount ?: 0) > 0 || report.view<View>(R.id.tvNoData).visibility == View.VISIBLE }
    assertEquals(label, report.view<TextView>(R.id.tvTitle).text)
    return report to rows
}

fun RecyclerView.text(position: Int, id: Int): String = row(position).findViewById<TextView>(id)!!.text.toString()

fun statusBackground(view: View) = shadowOf(view.findViewById<View>(R.id.tvStatus)!!.background).createdFromResId

/** The receipt a report row opens, with its detail rows. */
fun receiptOf(report: android.app.Activity, row: View): TransactionReceipt {
    row.tap()
    return Robolectric.buildActivity(TransactionReceipt::class.java, nextStarted(report)).setup().get()
}

fun TransactionReceipt.details(): List<String> {
    val rows = view<LinearLayout>(R.id.secRows)
    return (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }
}

@RunWith(RobolectricTestRunner::class)
class ReportTest {
    @Before
    fun logIn() = login()

    @Test
    fun rechargeReportRowsAndReceipt() {
        val (report, rows) = openReport("Recharge Report")
        val last = rows.adapter!!.itemCount - 1
        assertEquals("RC1002", rows.text(last, R.id.tvTxnId))
        assertEquals("₹ 49.00", rows.text(last, R.id.tvBalance))
        assertEquals(R.drawable.bg_red_radius_semi_border, statusBackground(rows.row(last)))
        assertEquals(View.VISIBLE, rows.row(last).findViewById<View>(R.id.tvRemark)!!.visibility)
        val receipt = receiptOf(report, rows.row(last))
        assertEquals("₹ 49.00", receipt.view<TextView>(R.id.tvAmount).text)
        assertEquals("Txn id: RC1002", receipt.view<TextView>(R.id.tvTxnId).text)
        assertEquals("failed", receipt.view<TextView>(R.id.tvStatus).text)
        assertTrue("Provider Name: Jio" in receipt.details())
        receipt.click(R.id.imgBack)
        assertTrue(receipt.isFinishing)
    }

    @Test
    fun bbpsReportShowsPendingAndNaForBlankFields() {
        val (report, rows) = openReport("BBPS Report")
        val last = rows.adapter!!.itemCount - 1
        assertEquals("EB778899", rows.text(last, R.id.tvRRN))
        assertEquals(R.drawable.bg_orange_radius_semi_border, statusBackground(rows.row(last)))
        assertEquals(View.GONE, rows.row(last).findViewById<View>(R.id.tvRemark)!!.visibility)
        val details = receiptOf(report, rows.row(last)).details()
        assertTrue("Customer: Meena Shah" in details)
        assertTrue(details.toString(), "Due Date: 2026-12-20" in details)
    }

    @Test
    fun payoutReportShowsChargeAndSuccess() {
        val (report, rows) = openReport("Payout Report")
        val last = rows.adapter!!.itemCount - 1
        assertEquals("₹ 10.00", rows.text(last, R.id.tvCharge))
        assertEquals(R.drawable.bg_green_radius_semi_border, statusBackground(rows.row(last)))
        assertTrue("Account Holder: Ravi Kumar" in receiptOf(report, rows.row(last)).details())
    }

    @Test
    fun fundRequestReportAndPullToRefresh() {
        val (report, rows) = openReport("Fund Request Report")
        val last = rows.adapter!!.itemCount - 1
        assertEquals("ICICI Bank", rows.text(last, R.id.tvMobile))
        assertEquals("UTR4001", rows.text(last, R.id.tvRRN))
        val adapter = rows.adapter
        val swipe = report.view<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefresh)
        val listener = swipe.javaClass.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("refresh") { rows.adapter !== adapter }
        assertTrue("Bank: ICICI Bank\n000405001234\nPune Camp" in receiptOf(report, rows.row(rows.adapter!!.itemCount - 1)).details())
    }

    @Test
    fun emptyReportMissingExtraAndStatusRules() {
        login("7000000001".also { registerAccount(it) }, "first@123")
        val (_, rows) = openReport("Payout Report")
        assertEquals(0, rows.adapter?.itemCount ?: 0)

        val noType = Robolectric.buildActivity(com.app.quick2pay.ui.report.PayoutTxnReport::class.java, Intent()).setup().get()
        assertEquals("null", noType.view<TextView>(R.id.tvTitle).text)
        waitFor("refusal") { dialogMessage() == "Unknown report" }

        for ((status, background) in listOf("SUCCESS" to R.drawable.bg_green_radius_semi_border, "Initiated" to R.drawable.bg_gray_radius_semi_border_r_3, "pending" to R.drawable.bg_orange_radius_semi_border, "refunded" to R.drawable.bg_red_radius_semi_border)) {
            val receipt = Robolectric.buildActivity(TransactionReceipt::class.java, Intent().putExtra("status", status)).setup().get()
            assertEquals(background, statusBackground(receipt.window.decorView))
            assertEquals("NA", receipt.view<TextView>(R.id.tvAmount).text)
        }
    }
}
