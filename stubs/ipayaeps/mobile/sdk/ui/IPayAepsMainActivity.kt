// Stand-in for the AEPS SDK's screen (the SDK, a fingerprint device and a bank can't be had): the
// user completes or cancels; the result goes over EventBus once closed, when the caller listens again.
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
        val amount = form.field("Amount (blank for balance enquiry)")
        form.complete.setOnClickListener {
            val cash = amount.text.toString().toIntOrNull() ?: 0
            val clientRefId = "" + intent.getStringExtra("clientRefId")
            val data = JSONObject().put("clientRefId", clientRefId).put("mobile", intent.getStringExtra("mobile"))
                .put("txnType", if (cash > 0) "CW" else "BE").put("amount", "$cash")
                .put("rrn", clientRefId.takeLast(12))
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
