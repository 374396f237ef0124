// Stand-in for the OTP entry library that the OTP sheets bind (not served): a 6-digit number
// field whose entry getOTP returns.
package otpview

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class OtpView(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(6))
        letterSpacing = 0.5f
    }

    fun getOTP(): String = text.toString().trim()
}
