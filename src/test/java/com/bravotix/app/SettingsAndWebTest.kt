/*
 * Checks the settings screen and WebActivity. The settings screen must show the up arrow in its
 * AppCompat action bar. Its clear-permission preference must toast once the dialog's positive
 * button is pressed, and the home item must finish the screen. WebActivity must load the address
 * passed in its extra.
 */
package com.bravotix.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.app.ActionBar
import com.bravotix.app.activity.SettingsActivity
import com.bravotix.app.activity.WebActivity
import com.bravotix.app.preferences.ClearPermissionDialogPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@Suppress("DEPRECATION")
class SettingsAndWebTest : AppTest() {

    @Test
    fun clearPermissionPreferenceConfirmsAndUpArrowLeaves() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The home-as-up flag must be set in the action bar's display options.
        assertNotEquals(0, activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)

        val preference = activity.findPreference("clear_permission") as ClearPermissionDialogPreference
        preference.performClick(activity.preferenceScreen)
        (preference.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("权限解除成功", ShadowToast.getTextOfLatestToast())

        // The home item reaches onOptionsItemSelected, which finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webActivityLoadsTheGivenAddress() {
        val intent = Intent(app, WebActivity::class.java).putExtra(WebActivity.EXTRA_URL, "https://example.org/guide")
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // WebActivity sets a single WebView as its content, so it is the content frame's first
        // child.
        val webView = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://example.org/guide", shadowOf(webView).lastLoadedUrl)
    }
}
