/*
 * Builds a send intent carrying text plus an image URI with read permission granted, then launches
 * it through a system chooser or aimed at one fixed app package. When that package has no matching
 * activity, the ActivityNotFoundException is caught and the chooser is shown instead.
 */
package com.app.quick2pay.ui.affliate

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

private fun shareIntent(text: String, uri: Uri) = Intent(Intent.ACTION_SEND).apply {
    type = "image/*"
    putExtra(Intent.EXTRA_TEXT, text)
    putExtra(Intent.EXTRA_STREAM, uri)
    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

fun otherShareApps(context: Context, text: String, uri: Uri) {
    context.startActivity(Intent.createChooser(shareIntent(text, uri), "Share via"))
}

fun openWhatsApp(context: Context, number: String, text: String, uri: Uri) {
    try {
        context.startActivity(shareIntent(text, uri).setPackage("com.whatsapp"))
    } catch (e: ActivityNotFoundException) {
        otherShareApps(context, text, uri)
    }
}
