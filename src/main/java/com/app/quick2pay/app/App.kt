/*
 * Publishes the Application as a global instance and initialises AppPref before any activity
 * starts.
 */
package com.app.quick2pay.app

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        AppPref.init(this)
    }

    companion object {
        lateinit var instance: App
    }
}
