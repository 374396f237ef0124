package com.app.quick2pay.ui.affliate

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.app.quick2pay.util.extension.isBlank

private fun shareIntent(text: String, uri: Uri) = Intent(Intent.ACTION_SEND).apply {
    type = "image/*"
    putExtra(Intent.EXTRA_TEXT, text)
    putExtra(Intent.EXTRA_STREAM, uri)
    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

/** The share sheet with the text and the image. */
fun otherShareApps(context: Context, text: String, uri: Uri) {
    context.startActivity(Intent.createChooser(shareIntent(text, uri), "Share via"))
}

/** The same share aimed at WhatsApp; a number, where given, picks the chat. */
fun openWhatsApp(context: Context, number: String, text: String, uri: Uri) {
    val intent = shareIntent(text, uri).setPackage("com.whatsapp")
    if (!number.isBlank()) intent.putExtra("jid", "91$number@s.whatsapp.net")
    context.startActivity(intent)
}
