/*
 * Shared activity base that wires each screen's setup hooks, a reusable blocking loader, toasts,
 * alert dialogs, location capture and push-token registration. Subclasses call setContentView with
 * a View, which then runs onInit, addObservers and setUpClicks in that order, so view models
 * created in onInit exist when observers attach. viewModelDefault ties a BaseVM's loading and
 * error streams to the loader and the error dialog. Location results are written to AppPref under
 * latitude and longitude.
 */
package com.app.quick2pay.base

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.network.apiCallUpdateFcmToken
import com.app.quick2pay.viewmodels.BaseVM
import com.birjuvachhani.locus.Locus
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging

abstract class BaseActivity : AppCompatActivity() {
    private var loader: Dialog? = null

    open fun onInit() {}

    open fun addObservers() {}

    abstract fun setUpClicks()

    open fun backPressedEvent(): Boolean = true

    /**
     * Only this View overload triggers the hooks; a subclass that sets its layout by resource id
     * would skip onInit, addObservers and setUpClicks.
     */
    override fun setContentView(view: View?) {
        super.setContentView(view)
        onInit()
        addObservers()
        setUpClicks()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A subclass returns false from backPressedEvent to swallow the back press.
        if (backPressedEvent()) super.onBackPressed()
    }

    fun closeActivity() = finish()

    fun showLoading() {
        // The dialog is built once and reused; it cannot be cancelled by the user, so it stays
        // until hideLoading dismisses it.
        if (loader == null) {
            loader = Dialog(this).apply {
                setContentView(ProgressBar(context))
                setCancelable(false)
            }
        }
        // The show is skipped while the activity is finishing, since a dialog cannot attach to a
        // window that is going away.
        if (!isFinishing) loader?.show()
    }

    fun hideLoading() {
        loader?.dismiss()
    }

    /**
     * Type 3 gives a long toast; every other value, including the default 1, gives a short one.
     */
    fun showToast(message: String?, type: Int = 1) {
        Toast.makeText(this, message, if (type == 3) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun showErrorDialog(message: String?, type: Int) {
        if (isFinishing) return
        // Type picks the title: 1 is Success, 2 is Message, anything else is Error.
        MaterialAlertDialogBuilder(this)
            .setTitle(if (type == 1) "Success" else if (type == 2) "Message" else "Error")
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    fun viewModelDefault(viewModel: BaseVM, showLoader: Boolean = true) {
        // With showLoader false every event goes to hideLoading, so the loader never appears for
        // this view model.
        viewModel.loading.observe(this) { if (it && showLoader) showLoading() else hideLoading() }
        // Errors always use type 3, so the dialog is titled Error.
        viewModel.error.observe(this) { showErrorDialog(it, 3) }
    }

    fun getLocationCoordinates() {
        // The permission request is asynchronous; the location fetch below starts straight away,
        // and a later grant re-enters this method through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 102
            )
        }
        Locus.getCurrentLocation(this) { result ->
            result.location?.let {
                // Coordinates are stored as their decimal string forms.
                AppPref.setValue("latitude", "${it.latitude}")
                AppPref.setValue("longitude", "${it.longitude}")
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result, fine location, is checked; 102 must match the code passed in
        // getLocationCoordinates.
        if (requestCode == 102 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) getLocationCoordinates()
    }

    fun initFirebase() {
        // The value delivered to the callback is handed straight to apiCallUpdateFcmToken.
        FirebaseMessaging.getInstance().getToken { apiCallUpdateFcmToken(it) }
    }
}
