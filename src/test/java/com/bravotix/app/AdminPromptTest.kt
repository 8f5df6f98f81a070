/*
 * Checks the device-admin prompt on the main screen and the DOR receiver that reports admin state.
 * The receiver is called directly with the framework's enabled and disabled actions, and idling
 * the main looper lets the main activity close or reopen its QkDialog. The dialog's positive
 * button opens WebActivity with an https address. Other cases find the receiver through the
 * manifest and record the broadcasts it relays. They also check that QkDialog shows a button only
 * when given both its text and listener, and that the dialog survives recreation.
 */
package com.bravotix.app

import android.app.AlertDialog
import android.app.admin.DeviceAdminReceiver
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.bravotix.app.activity.MainActivity
import com.bravotix.app.activity.WebActivity
import com.bravotix.app.fragment.QkDialog
import com.bravotix.app.receiver.OwnerAbleReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AdminPromptTest : AppTest() {

    /**
     * singleOrNull gives null when no QkDialog fragment is attached, and the assertions read that
     * null as the dialog being gone.
     */
    private fun MainActivity.qkDialog() =
            supportFragmentManager.fragments.filterIsInstance<QkDialog>().singleOrNull()?.dialog as AlertDialog?

    @Test
    fun mainScreenPromptsForAdminAndFollowsDorBroadcasts() {
        // Admin is not activated in this test, so the prompt must be showing right after start.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.qkDialog()!!.isShowing)

        // Calling onReceive directly skips system delivery; idle() then runs whatever the receiver
        // handed to the main thread.
        DOR().onReceive(app, Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED))
        idle()
        assertEquals(null, activity.qkDialog())
        assertEquals(app.getString(R.string.active_admin_success_label), ShadowToast.getTextOfLatestToast())

        DOR().onReceive(app, Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED))
        idle()
        val dialog = activity.qkDialog()!!
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val guide = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, guide.component!!.className)
        assertTrue(guide.getStringExtra(WebActivity.EXTRA_URL)!!.startsWith("https://"))
    }

    @Test
    fun dorIsTheManifestsAdminReceiverAndRelaysItsState() {
        val receiver = app.packageManager.queryBroadcastReceivers(
                Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.packageName),
                PackageManager.GET_META_DATA).single().activityInfo
        // Exactly one receiver in the app's own package must answer the admin-enabled action, and
        // it must carry the device-admin metadata resource.
        assertEquals(DOR::class.java.name, receiver.name)
        assertNotEquals(0, receiver.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA))

        DOR().onReceive(app, Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED))
        DOR().onReceive(app, Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED))
        // The two calls show up as the app's own broadcasts, in the order they were made.
        assertEquals(listOf(OwnerAbleReceiver.ACTION_ENABLED, OwnerAbleReceiver.ACTION_DISABLED),
                shadowOf(app).broadcastIntents.map { it.action })
        assertEquals(app.getString(R.string.cancel_active_admin_label), DOR().onDisableRequested(app, Intent()))
    }

    @Test
    fun qkDialogShowsAButtonOnlyWithItsTextAndListener() {
        activateAdmin()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The negative button has text but no listener, and the neutral button has a listener but
        // no text, so both must stay hidden.
        val qkDialog = QkDialog.newInstance("title", "content", negativeText = "no",
                neutralClickListener = DialogInterface.OnClickListener { _, _ -> },
                positiveText = "yes", positiveClickListener = DialogInterface.OnClickListener { _, _ -> })
        qkDialog.showNow(controller.get().supportFragmentManager, "test")
        val dialog = qkDialog.dialog as AlertDialog
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).visibility)

        // Rotation recreates the activity; the dialog comes back with its title and button.
        controller.recreate()
        // After recreation the fragment manager restores the dialog fragment, so it is looked up
        // again by its tag.
        val restored = (controller.get().supportFragmentManager.findFragmentByTag("test") as QkDialog).dialog as AlertDialog
        assertEquals("title", shadowOf(restored).title)
        assertEquals(View.VISIBLE, restored.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
    }
}
