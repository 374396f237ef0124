/*
 * Writes debug messages to the platform log under one fixed tag.
 */
package com.app.quick2pay.util

import android.util.Log

object Print {
    fun P(message: String) {
        Log.d("Quick2Pay", message)
    }
}
