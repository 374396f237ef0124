// Stand-in for the AEPS SDK's link helper (the maker's SDK is not served): opens the url in a
// custom tab, as the SDK does.
package ipayaeps.mobile.sdk.util.extensions

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

fun aepsSdkCustomTab(url: String, activity: Activity) {
    CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
}
