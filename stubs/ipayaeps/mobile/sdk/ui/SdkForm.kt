// Shared by the AEPS and mATM SDK stand-ins: a plain form of fields with Complete and Cancel.
package ipayaeps.mobile.sdk.ui

import android.app.Activity
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class SdkForm(activity: Activity, title: String) {
    val root = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(32, 32, 32, 32)
        addView(TextView(activity).apply { text = title; textSize = 20f })
    }
    val complete = Button(activity).apply { text = "Complete" }
    val cancel = Button(activity).apply { text = "Cancel" }

    fun field(hint: String) = EditText(root.context).apply {
        this.hint = hint
        inputType = InputType.TYPE_CLASS_NUMBER
        root.addView(this)
    }

    fun show(activity: Activity) {
        root.addView(complete)
        root.addView(cancel)
        activity.setContentView(root)
    }
}
