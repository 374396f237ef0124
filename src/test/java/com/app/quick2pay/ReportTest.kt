/*
 * Robolectric tests of the four transaction reports and the receipt screen, checked against
 * entries the server already holds. seeded opens a report, checks its last row (the oldest entry)
 * with the given callback, taps it, and returns the receipt screen opened from the intent that tap
 * started. A status is checked by the drawable resource behind tvStatus: red for failed, orange
 * for pending, green for success and gray for initiated. The last test refreshes every report for
 * an empty new account and then for the retailer again, and opens a report and a receipt without
 * extras.
 */
package com.app.quick2pay

import android.content.Intent
import android.view.View
import com.app.quick2pay.ui.reciept.TransactionReceipt
import com.app.quick2pay.ui.report.PayoutTxnReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportTest {
    @Before
    fun logIn() = login()

    /**
     * createdFromResId gives the resource id the background was loaded from, so the status colour
     * is compared by resource rather than by pixels.
     */
    private fun statusBackground(view: View) = shadowOf(view.findViewById<View>(R.id.tvStatus)!!.background).createdFromResId
    private fun seeded(label: String, check: (View) -> Unit): TransactionReceipt {
        val (report, rows) = openReport(label)
        // Reports list the newest entry first, so the last row is the oldest, a fixed entry that
        // the tests in other files do not push away.
        val row = rows.row(rows.count() - 1)
        check(row)
        row.tap()
        return receipt(report)
    }

    @Test
    fun rechargeReportRowAndItsReceipt() {
        val receipt = seeded("Recharge Report") { row ->
            assertEquals("₹ 49.00", text(row, R.id.tvBalance))
            assertEquals(R.drawable.bg_red_radius_semi_border, statusBackground(row))
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvRemark)!!.visibility)
        }
        assertEquals("Txn id: RC1002", text(receipt.window.decorView, R.id.tvTxnId))
        assertEquals("failed", text(receipt.window.decorView, R.id.tvStatus))
        assertTrue("Provider Name: Jio" in receipt.details())
    }

    @Test
    fun bbpsReportShowsPending() {
        val receipt = seeded("BBPS Report") { row ->
            assertEquals("EB778899", text(row, R.id.tvRRN))
            assertEquals(R.drawable.bg_orange_radius_semi_border, statusBackground(row))
            assertEquals(View.GONE, row.findViewById<View>(R.id.tvRemark)!!.visibility)
        }
        assertTrue("Due Date: 2026-12-20" in receipt.details())
    }

    @Test
    fun payoutReportShowsSuccess() {
        val receipt = seeded("Payout Report") { row ->
            assertEquals(R.drawable.bg_green_radius_semi_border, statusBackground(row))
        }
        assertTrue("Account Holder: Ravi Kumar" in receipt.details())
    }

    @Test
    fun fundRequestReportShowsInitiated() {
        val (report, rows) = openReport("Fund Request Report")
        assertEquals("ICICI Bank", text(rows.row(rows.count() - 1), R.id.tvMobile))
        assertEquals(R.drawable.bg_gray_radius_semi_border_r_3, statusBackground(rows.row(rows.count() - 1)))
        rows.row(rows.count() - 1).tap()
        assertTrue("Bank: ICICI Bank\n000405001234\nPune Camp" in receipt(report).details())
    }

    @Test
    fun refreshToEmptyAndBackAndMissingExtras() {
        // All four reports are opened while logged in as the retailer and are then refreshed in
        // place after each login. Each refresh must stop, and the no-data view must be shown
        // exactly when the list is empty: first for the new account, then with the retailer's rows
        // back.
        val reports = listOf("Recharge Report", "BBPS Report", "Payout Report", "Fund Request Report").map { openReport(it) }
        val refreshAll = {
            for ((report, rows) in reports) {
                val swipe = refresh(report.view(R.id.swipeRefresh))
                waitFor("refresh") { !swipe.isRefreshing && (rows.count() == 0) == report.view<View>(R.id.tvNoData).isShown }
            }
        }
        registerAccount("7000000001")
        login("7000000001", "first@123")
        refreshAll()
        login()
        refreshAll()
        // With no report type in the intent, the title shows the text "null" and an "Unknown
        // report" dialog must appear. A receipt opened without an intent shows NA for the amount.
        val noType = open(PayoutTxnReport::class.java, Intent())
        assertEquals("null", noType.text(R.id.tvTitle))
        waitFor("refusal") { dialogMessage() == "Unknown report" }
        assertEquals("NA", open(TransactionReceipt::class.java).text(R.id.tvAmount))
    }
}
