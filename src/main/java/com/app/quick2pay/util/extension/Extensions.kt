/*
 * Shared helpers for the app's screens: starting activities with an optional payload, reading
 * trimmed text from an EditText, visibility and colour shortcuts, Glide image loading, a debounced
 * click listener, currency and status formatting, and intents for dialling, email and push topics.
 * Many helpers come in pairs, a plain function and an extension, where one delegates to the other.
 * @JvmName gives the extension its own JVM name, because otherwise both would compile to the same
 * static method signature in this file's class.
 */
package com.app.quick2pay.util.extension

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.app.quick2pay.model.BaseModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.text.DecimalFormat
import org.json.JSONObject

fun openActivity(context: Context, cls: Class<*>, data: Any? = null) {
    val intent = Intent(context, cls)
    // A String payload goes into the "DATA" extra and a Bundle is merged into the extras. Any
    // other type, or null, starts the activity with no payload.
    when (data) {
        is String -> intent.putExtra("DATA", data)
        is Bundle -> intent.putExtras(data)
    }
    context.startActivity(intent)
}

@JvmName("openActivityExt")
fun Context.openActivity(cls: Class<*>, data: Any? = null) = openActivity(this, cls, data)

fun Fragment.openActivity(cls: Class<*>, data: Any? = null) = openActivity(requireContext(), cls, data)

/**
 * Trims the value's text form, so null, "" and "  " count as blank while 0 and "a" do not.
 */
fun isBlank(value: Any?): Boolean = value == null || value.toString().trim().isEmpty()

@JvmName("isBlankExt")
fun String?.isBlank(): Boolean = isBlank(this as Any?)

object VM {
    // matches requires the whole string to fit: exactly ten digits, the first from 6 to 9. So
    // "98765", or a number with any prefix, fails.
    fun isValidMobileNumber(mobile: String?): Boolean = mobile != null && Regex("[6-9][0-9]{9}").matches(mobile)
}

@JvmName("getStringExt")
fun EditText.getString(): String = text.toString().trim()

fun getString(editText: EditText): String = editText.getString()

fun getValue(editText: EditText): String = editText.getString()

@JvmName("getLengthExt")
fun EditText.getLength(): Int = getString().length

fun getLength(editText: EditText): Int = editText.getLength()

fun EditText.setMaxLength(length: Int) {
    filters = arrayOf(InputFilter.LengthFilter(length))
}

@JvmName("visibleExt")
fun View.visible() {
    visibility = View.VISIBLE
}

@JvmName("goneExt")
fun View.gone() {
    visibility = View.GONE
}

fun visible(view: View) = view.visible()

fun gone(view: View) = view.gone()

fun View.shouldVisible(isVisible: Boolean) = if (isVisible) visible() else gone()

fun View.shouldNotHide(isVisible: Boolean) {
    // INVISIBLE keeps the view's space in the layout, unlike shouldVisible, which uses GONE.
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

fun TextView.textColor(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

fun ImageView.setImgDrawable(drawableRes: Int) = setImageResource(drawableRes)

fun ImageView.loadNetworkImage(url: String?) {
    Glide.with(this).load(url).into(this)
}

fun ImageView.loadImageWithCallback(url: String, onDone: () -> Unit) {
    Glide.with(this).load(url).listener(object : RequestListener<Drawable> {
        // Returning false from both callbacks lets Glide still apply its normal result to the
        // view. onDone fires whether the load succeeds or fails.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            onDone()
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            onDone()
            return false
        }
    }).into(this)
}

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    // Starting at -1000 lets the first click through. Each listener keeps its own timestamp, and
    // any click within 1000 ms of the last accepted one is dropped.
    var lastClick = -1000L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= 1000) {
            lastClick = now
            onSafeClick(it)
        }
    }
}

/**
 * Only Exception is caught and printed, so Errors still propagate to the caller.
 */
fun tryCatchBlock(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun JSONObject.getStringVal(key: String): String = optString(key, "")

fun String.capFirstLetter(): String = replaceFirstChar { it.uppercase() }

/**
 * Uses the default locale's symbols, so in an English locale "1000000" gives "₹ 1,000,000.00".
 * Text that does not parse as a number is returned as it is.
 */
fun formatCurrency(amount: String): String =
    amount.toDoubleOrNull()?.let { "₹ " + DecimalFormat("#,##0.00").format(it) } ?: amount

@JvmName("formatCurrencyExt")
fun String.formatCurrency(): String = formatCurrency(this)

/**
 * The comparison is exact and case-sensitive, so "Success" is not treated as a success.
 */
fun isSuccessTxn(status: String?): Boolean = status == "success" || status == "00"

@JvmName("isSuccessTxnExt")
fun String?.isSuccessTxn(): Boolean = isSuccessTxn(this)

fun toArrayString(list: List<BaseModel>): String = Gson().toJson(list)

@JvmName("toArrayStringExt")
fun List<BaseModel>.toArrayString(): String = toArrayString(this)

fun dialContactPhone(context: Context, number: String) {
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
}

fun composeEmail(context: Context, addresses: Array<String>, subject: String, body: String) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
        putExtra(Intent.EXTRA_EMAIL, addresses)
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, body)
    }
    context.startActivity(intent)
}

fun subscribeTopic(topic: String) {
    FirebaseMessaging.getInstance().subscribeToTopic(topic)
}
