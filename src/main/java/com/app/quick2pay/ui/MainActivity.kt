/*
 * Hosts a bottom-navigation shell in which each menu item swaps one fragment into R.id.container.
 * The fragPosition field records which tab is showing, so back handling can return to home before
 * offering to exit. onInit creates HomeVM and shows HomeFrag, and setUpClicks wires the navigation
 * listener and the floating button. At creation the activity subscribes to a messaging topic and,
 * on API 33 and later, asks for notification permission if it is not yet granted. A back press on
 * any other tab reselects home through the navigation view, which fires the listener again and
 * brings in a fresh HomeFrag.
 */
package com.app.quick2pay.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.app.quick2pay.R
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityHomeMainBinding
import com.app.quick2pay.ui.fragment.AffiliateFrag
import com.app.quick2pay.ui.fragment.CustomerFrag
import com.app.quick2pay.ui.fragment.HomeFrag
import com.app.quick2pay.ui.fragment.ProfileFrag
import com.app.quick2pay.ui.fragment.ServiceFrag
import com.app.quick2pay.util.extension.subscribeTopic
import com.app.quick2pay.viewmodels.HomeVM
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MainActivity : BaseActivity() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityHomeMainBinding.inflate(layoutInflater)
    }
    private var viewModel: HomeVM? = null
    /**
     * Tab index: 0 home, 1 customer, 2 affiliate, 3 service, 4 more. Back handling only checks
     * whether it is 0.
     */
    private var fragPosition: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        subscribeTopic("ipay_general")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Notification posting needs a runtime grant only from API 33 (TIRAMISU), so older
            // devices skip the request.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    101
                )
            }
        }
    }

    override fun onInit() {
        viewModel = ViewModelProvider(this).get(HomeVM::class.java)
        setCurrFragment(HomeFrag.newInstance())
    }

    override fun setUpClicks() {
        // Returning true marks the tapped item as selected. A direct tap on affiliate swaps
        // nothing, because selectFragment ignores it while isFromOther is false.
        binding.bottomNavigationView.setOnItemSelectedListener { menuItem ->
            selectFragment(menuItem.itemId)
            true
        }
        binding.fabButton.setOnClickListener {
            // Setting the selected item fires the listener, which does nothing for affiliate, so
            // the fragment is then set directly with argument 0.
            binding.bottomNavigationView.setSelectedItemId(R.id.affiliate)
            fragPosition = 2
            setCurrFragment(AffiliateFrag.newInstance(0))
        }
    }

    /**
     * The fragment is replaced and the transaction is never added to the back stack, so the
     * fragment manager keeps no tab history to pop.
     */
    private fun setCurrFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    /**
     * The p argument reaches only AffiliateFrag and ServiceFrag, and an id that matches no branch
     * changes nothing. Example: selectFragment(R.id.service, 2) sets fragPosition to 3 and shows
     * ServiceFrag.newInstance(2).
     */
    fun selectFragment(id: Int, p: Int = 0, isFromOther: Boolean = false) {
        when (id) {
            R.id.home -> {
                fragPosition = 0
                setCurrFragment(HomeFrag.newInstance())
            }

            R.id.customer -> {
                fragPosition = 1
                setCurrFragment(CustomerFrag.newInstance())
            }

            R.id.affiliate -> {
                // Only a call with isFromOther true opens this tab, using p as its argument.
                if (isFromOther) {
                    fragPosition = 2
                    setCurrFragment(AffiliateFrag.newInstance(p))
                }
            }

            R.id.service -> {
                fragPosition = 3
                setCurrFragment(ServiceFrag.newInstance(p))
            }

            R.id.more -> {
                fragPosition = 4
                setCurrFragment(ProfileFrag.newInstance())
            }
        }
    }

    override fun backPressedEvent(): Boolean {
        backClickEvents()
        return false
    }

    private fun backClickEvents() {
        // Example: on the service tab (3), back resets fragPosition to 0 and reselects home. The
        // listener then shows a new HomeFrag, and a second back reaches the exit dialog.
        if (fragPosition != 0) {
            fragPosition = 0
            binding.bottomNavigationView.setSelectedItemId(R.id.home)
        } else {
            var title = "Confirmation"
            var message = "Really want to exit form app?"
            // The dialog is not cancelable, so only Yes, which finishes the activity, or Cancel
            // can close it.
            MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes") { dialog, which ->
                    dialog.dismiss()
                    finish()
                }
                .setNegativeButton("Cancel") { dialog, which ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
                .show()
        }
    }

}
