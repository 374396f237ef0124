// Stand-in for the location library (not served): the device's position comes from Android's own
// LocationManager, the last fix of any provider; observeOnce hands one LiveData value on.
package com.birjuvachhani.locus

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class LocusResult(val location: Location?)

object Locus {
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(context: Context, onResult: (LocusResult) -> Unit) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = try {
            // Only the last known fix is read, and no permission is asked for, whereas the Locus
            // library itself requests permission and a location update.
            manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        } catch (e: SecurityException) {
            null
        }
        onResult(LocusResult(location))
    }
}

/** Hands on the next value set, not the one already held, then stops observing. */
fun <T> LiveData<T>.observeOnce(observer: Observer<T>) {
    var held = isInitialized
    observeForever(object : Observer<T> {
        override fun onChanged(value: T) {
            if (held) return run { held = false }
            removeObserver(this)
            observer.onChanged(value)
        }
    })
}
