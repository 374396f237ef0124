// Stand-in for the location library (not served): the device's position comes from Android's own
// LocationManager, the last fix of any provider; observeOnce hands one LiveData value on.
package com.birjuvachhani.locus

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class LocusResult(val location: Location?, val error: Throwable?)

object Locus {
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(context: Context, onResult: (LocusResult) -> Unit) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            val location = manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
            onResult(LocusResult(location, if (location == null) IllegalStateException("No location fix") else null))
        } catch (e: SecurityException) {
            onResult(LocusResult(null, e))
        }
    }
}

/** Observes until the first value arrives, then stops. */
fun <T> LiveData<T>.observeOnce(observer: Observer<T>) {
    observeForever(object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            observer.onChanged(value)
        }
    })
}
