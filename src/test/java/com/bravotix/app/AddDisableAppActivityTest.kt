/*
 * Drives the screen that lists installed apps for hiding, using the test base to install packages
 * and activate device admin. Rows are found by package name once the background load has filled
 * activity.apps, and then they are clicked. With admin active, a tap hides the app, saves it in
 * the database, caches its icon under its label, toasts and removes the row. Without admin, a tap
 * opens the activation dialog instead. Other cases cover the empty text, the app's own package and
 * a hide that fails.
 */
package com.bravotix.app

import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravotix.app.activity.AddDisableAppActivity
import com.bravotix.app.extensions.selectAllDisableApps
import com.bravotix.app.fragment.QkDialog
import com.bravotix.app.util.ACache
import com.bravotix.app.view.RecyclerEmptyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPackageManager
import org.robolectric.shadows.ShadowToast

class AddDisableAppActivityTest : AppTest() {

    private lateinit var activity: AddDisableAppActivity
    private lateinit var list: RecyclerEmptyView

    private fun start() {
        activity = Robolectric.buildActivity(AddDisableAppActivity::class.java).setup().get()
        list = activity.findViewById(R.id.recycler_view)
    }

    private fun row(packageName: String): View {
        // The test takes the package's index in activity.apps as its adapter position.
        waitUntil { activity.apps.any { it.packageName == packageName } }
        return rowOf(list, activity.apps.indexOfFirst { it.packageName == packageName })
    }

    @Test
    fun listsThirdPartyAppsAndHidesTheTappedOne() {
        activateAdmin()
        installApp("com.example.game", "Game")
        installApp("com.example.chat", "Chat")
        installApp("com.android.settings", "Settings", system = true)
        // The package list waits for the start to end; the loaded apps then reach the list only
        // when the UI thread runs.
        val packagesLock = ShadowPackageManager::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(null)
        // Holding the shadow package manager's lock keeps the background load from reading the
        // package list until the activity has finished starting.
        synchronized(packagesLock) { start() }
        // Sleeps only while the main looper has nothing queued, up to about five seconds, so the
        // loaded result gets posted but is not run.
        repeat(500) { if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(10) }
        // The posted apps have not been delivered yet, because the test hasn't idled the main
        // looper.
        assertTrue(activity.apps.isEmpty())

        val game = row("com.example.game")
        // The package flagged as system is filtered out of the list.
        assertFalse(activity.apps.any { it.packageName == "com.android.settings" })
        assertEquals("Game", game.findViewById<TextView>(R.id.name).text)
        assertEquals("com.example.game", game.findViewById<TextView>(R.id.package_name).text)
        assertNotNull(game.findViewById<ImageView>(R.id.icon).drawable)
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.tv).visibility)

        game.performClick()
        assertTrue(dpm.isApplicationHidden(admin, "com.example.game"))
        assertEquals(listOf("Game"), app.selectAllDisableApps()!!.map { it.name })
        assertNotNull(ACache.get(app).getAsDrawable("Game"))
        assertEquals(app.getString(R.string.app_disable_success_label, "Game"), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.apps.any { it.packageName == "com.example.game" })
    }

    @Test
    fun showsTheEmptyTextWithoutThirdPartyApps() {
        // Flags the test app's own package as a system app, so the third-party filter leaves
        // nothing to show.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.flags += ApplicationInfo.FLAG_SYSTEM
        start()
        // No row can be awaited here, so a fixed pause lets the background load post its result
        // before idle() runs it.
        Thread.sleep(300)
        idle()
        val empty = activity.findViewById<TextView>(R.id.tv)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(app.getString(R.string.null_label), empty.text)
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun refusesItsOwnPackageAndToastsAFailedHide() {
        activateAdmin()
        installApp("com.example.gone", "Gone")
        start()
        // The app's own package is listed, but tapping it is refused with a toast.
        row(app.packageName).performClick()
        assertEquals(app.getString(R.string.app_not_allow_disable_label), ShadowToast.getTextOfLatestToast())

        val gone = row("com.example.gone")
        // The package is deleted after its row loaded, so hiding it fails and nothing is saved.
        shadowOf(app.packageManager).deletePackage("com.example.gone")
        gone.performClick()
        assertEquals(app.getString(R.string.app_disable_fail_label), ShadowToast.getTextOfLatestToast())
        assertTrue(app.selectAllDisableApps()!!.isEmpty())
    }

    @Test
    fun withoutAdminATapShowsTheActivationDialog() {
        installApp("com.example.game", "Game")
        start()
        row("com.example.game").performClick()
        // The dialog fragment appears through the main looper, so the test waits until it is
        // showing.
        waitUntil { activity.supportFragmentManager.fragments.any { it is QkDialog && it.dialog?.isShowing == true } }
        assertTrue(app.selectAllDisableApps()!!.isEmpty())
    }
}
