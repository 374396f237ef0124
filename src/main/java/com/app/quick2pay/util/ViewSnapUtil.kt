/*
 * Renders a view into a PNG in the cache "snaps" folder and hands a FileProvider content URI for
 * that file to the callback, all on the calling thread.
 */
package com.app.quick2pay.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import java.io.File

class ViewSnapUtil(private val onUri: (Uri) -> Unit) {
    fun getViewUri(view: View, context: Context) {
        // Width and height are floored at 1 because a zero-size bitmap cannot be created, for
        // example for a view that has not been laid out yet.
        val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(context.cacheDir, "snaps/snap_${System.currentTimeMillis()}.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        onUri(FileProvider.getUriForFile(context, "${context.packageName}.provider", file))
    }
}
