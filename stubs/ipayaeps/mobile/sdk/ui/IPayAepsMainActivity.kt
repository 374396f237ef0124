// Stand-in for the AEPS SDK's screen (the maker's SDK, a fingerprint device and the bank's
// network stand behind it; none can be had): it takes the session extras, lets the user complete
// or cancel, and posts the result over EventBus once it has closed, when the caller listens again.
package ipayaeps.mobile.sdk.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class IPayAepsMainActivity : AppCompatActivity() {
    private var result = JSONObject().put("status", "FAILED").put("message", "BackPressed")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val form = SdkForm(this, "AEPS")
        val aadhaar = form.field("Aadhaar number")
        val amount = form.field("Amount (blank for balance enquiry)")
        form.complete.setOnClickListener {
            if (aadhaar.text.length != 12) return@setOnClickListener aadhaar.setError("12 digits")
            val cash = amount.text.toString().toIntOrNull() ?: 0
            val clientRefId = "" + intent.getStringExtra("clientRefId")
            val data = JSONObject().put("clientRefId", clientRefId).put("mobile", intent.getStringExtra("mobile"))
                .put("txnType", if (cash > 0) "CW" else "BE").put("amount", "$cash")
                .put("aadhaar", "XXXXXXXX" + aadhaar.text.takeLast(4)).put("rrn", clientRefId.takeLast(12))
            result = JSONObject().put("status", "SUCCESS").put("message", "Transaction Successful").put("data", data)
            finish()
        }
        form.cancel.setOnClickListener { finish() }
        form.show(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) EventBus.getDefault().post(result)
    }
}
