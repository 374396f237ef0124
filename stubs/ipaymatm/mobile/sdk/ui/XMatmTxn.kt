// Stand-in for the micro ATM SDK's screen (the SDK, a card device and a bank can't be had): the
// user completes or cancels; status, message and a data JSON string are its result.
package ipaymatm.mobile.sdk.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ipayaeps.mobile.sdk.ui.SdkForm
import org.json.JSONObject

class XMatmTxn : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = "" + intent.getStringExtra("txnType")
        val amount = "" + intent.getStringExtra("amount")
        setResult(Activity.RESULT_CANCELED, result("002", "Back Pressed.", ""))
        val form = SdkForm(this, if (type == "CW") "Cash withdrawal of $amount" else "Balance enquiry")
        form.complete.setOnClickListener {
            val clientRefId = "" + intent.getStringExtra("clientRefId")
            val data = JSONObject().put("clientRefId", clientRefId).put("txnAmount", amount).put("transType", type)
                .put("rrn", clientRefId.takeLast(12))
            setResult(Activity.RESULT_OK, result("00", "Transaction Successful", data.toString()))
            finish()
        }
        form.cancel.setOnClickListener { finish() }
        form.show(this)
    }

    private fun result(status: String, message: String, data: String) =
        Intent().putExtra("status", status).putExtra("message", message).putExtra("data", data)
}
