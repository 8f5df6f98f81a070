/*
 * Drives the main screen that lists saved hidden apps, using the test base's packages, device
 * admin and scripted release server. The tests cover the list's order and menu, unhiding and
 * launching an app by tap or from the long-press sheet, and the sheet's uninstall and enable
 * items. They also cover the update check, where a release whose tag is a number above the version
 * code opens a dialog that starts a view of the asset's address. Database and package state is set
 * up before start(), so the new activity loads it.
 */
package com.bravotix.app

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bravotix.app.activity.AddDisableAppActivity
import com.bravotix.app.activity.MainActivity
import com.bravotix.app.activity.SettingsActivity
import com.bravotix.app.entity.App
import com.bravotix.app.extensions.selectAllDisableApps
import com.bravotix.app.service.DisableAppService
import com.bravotix.app.util.ACache
import com.bravotix.app.view.RecyclerEmptyView
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    @Test
    fun startsWithHiddenAppsNewestFirstAndMenu() {
        activateAdmin()
        // The update times 1000 and 2000 fix the order, so the newer entry must be the first row.
        saveApp("Old", "com.example.old", 1000)
        saveApp("New", "com.example.new", 2000)
        // The icon is cached under the app's label, the same key the add screen uses.
        ACache.get(app).put("New", ColorDrawable(0xff00ff00.toInt()))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerEmptyView>(R.id.recycler_view)
        assertEquals(5, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, list.adapter!!.itemCount)
        // The icon is shown only after background work, so the test waits for it before reading
        // the row.
        waitUntil { rowOf(list, 0).findViewById<ImageView>(R.id.icon).drawable != null }
        assertEquals("New", rowOf(list, 0).findViewById<TextView>(R.id.name).text)

        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        assertNotNull(menu.findItem(R.id.add))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.add))
        assertEquals(AddDisableAppActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.setting))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private lateinit var activity: MainActivity

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun row(position: Int) = rowOf(activity.findViewById<RecyclerEmptyView>(R.id.recycler_view), position)

    private fun saveHiddenGame(): App {
        activateAdmin()
        installApp("com.example.game", "Game")
        // The package starts hidden, so a launch must unhide it first.
        dpm.setApplicationHidden(admin, "com.example.game", true)
        return saveApp("Game", "com.example.game", 1000)
    }

    private fun assertGameLaunched() {
        assertFalse(dpm.isApplicationHidden(admin, "com.example.game"))
        assertEquals(DisableAppService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(ComponentName("com.example.game", "com.example.game.Main"), shadowOf(activity).nextStartedActivity.component)
        // A launch refreshes the saved update time, so it must now exceed the 1000 it was saved
        // with.
        assertTrue(app.selectAllDisableApps()!!.single().updateTime.toLong() > 1000)
    }

    @Test
    fun tapOnHiddenAppUnhidesAndLaunchesIt() {
        saveHiddenGame()
        start()
        row(0).performClick()
        assertGameLaunched()
    }

    @Test
    fun tapOnAppNoLongerInstalledToastsAndLaunchesNothing() {
        activateAdmin()
        // This app is saved in the database but never installed as a package.
        saveApp("Gone", "com.example.gone", 1000)
        start()
        row(0).performClick()
        assertEquals(app.getString(R.string.app_is_no_install_label), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        // The failed launch leaves the saved update time at 1000.
        assertEquals("1000", app.selectAllDisableApps()!!.single().updateTime)
    }

    @Test
    fun longPressSheetRunsUninstallsAndEnables() {
        saveHiddenGame()
        ACache.get(app).put("Game", ColorDrawable(0xff0000ff.toInt()))
        start()
        // Every item needs a fresh long press, and each time the sheet must show the app's name
        // and cached icon.
        fun sheet(item: Int) {
            row(0).performLongClick()
            val sheet = activity.bottomSheetDialog!!
            assertEquals("Game", sheet.findViewById<TextView>(R.id.name)!!.text)
            assertNotNull(sheet.findViewById<ImageView>(R.id.icon)!!.drawable)
            sheet.findViewById<View>(item)!!.performClick()
        }

        sheet(R.id.run_app_tv)
        assertFalse(activity.bottomSheetDialog!!.isShowing)
        assertGameLaunched()

        // For the launcher-shortcut item only the presence of a toast is checked, and the sheet is
        // then closed by hand.
        sheet(R.id.add_to_launcher_tv)
        assertNotNull(ShadowToast.getLatestToast())
        activity.bottomSheetDialog!!.dismiss()

        sheet(R.id.uninstall_tv)
        val uninstall = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        // Uninstall goes through the system delete screen, with the package given as a package:
        // URI.
        assertEquals("package:com.example.game", uninstall.dataString)

        // Enabling unhides the app, removes it from the database and the list, and toasts its
        // label.
        sheet(R.id.enable_app_tv)
        assertFalse(dpm.isApplicationHidden(admin, "com.example.game"))
        assertTrue(app.selectAllDisableApps()!!.isEmpty())
        assertEquals(0, activity.findViewById<RecyclerEmptyView>(R.id.recycler_view).adapter!!.itemCount)
        assertEquals(app.getString(R.string.app_enable_success_label, "Game"), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Builds a release reply whose tag is compared with the version code, and whose name, body and
     * first asset's download address feed the dialog and its button.
     */
    private fun release(tag: String) = JSONObject()
            .put("tag_name", tag)
            .put("name", "2.0")
            .put("body", "Faster")
            .put("assets", JSONArray().put(JSONObject().put("browser_download_url", "https://example.org/app.apk")))
            .toString()

    @Test
    fun newerReleaseShowsTheUpdateDialogThatOpensTheDownload() {
        activateAdmin()
        ReleaseServer.json = release("2")
        start()
        // The release is fetched in the background, so the test waits until the dialog is showing.
        waitUntil { activity.updateDialog?.dialog?.isShowing == true }
        val dialog = activity.updateDialog!!.dialog as AlertDialog
        assertEquals("有新版本(2.0)", shadowOf(dialog).title)
        assertEquals("Faster", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://example.org/app.apk", download.dataString)
    }

    @Test
    fun releaseNotAboveVersionCodeOrNotANumberShowsNothing() {
        activateAdmin()
        // The tag 1 is not above the version code and v2 is not a number, so neither may open a
        // dialog.
        for (tag in listOf("1", "v2")) {
            ReleaseServer.json = release(tag)
            val requests = ReleaseServer.requests
            start()
            // A rise in the request count shows the check ran; the pause then lets its reply be
            // posted before idle() runs it.
            waitUntil { ReleaseServer.requests > requests }
            Thread.sleep(200)
            idle()
            assertNull(activity.updateDialog)
        }
    }
}
