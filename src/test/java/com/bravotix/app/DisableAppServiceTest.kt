/*
 * Exercises the service that hides every saved app once device admin is active. Before each test,
 * two installed apps are saved in the database and the service is created and given one start
 * command. A hide is then triggered by the foreground notification's action, a screen-off
 * broadcast, or two home-key presses. Each trigger must hide both apps, toast and stop the
 * service. Without admin, a trigger only toasts.
 */
package com.bravotix.app

import android.content.Intent
import com.bravotix.app.service.DisableAppService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DisableAppServiceTest : AppTest() {

    private lateinit var service: DisableAppService

    @Before
    fun startService() {
        for (name in listOf("game", "chat")) {
            installApp("com.example.$name", name)
            saveApp(name, "com.example.$name")
        }
        // Each test reads the notification and sends its broadcasts against this one created and
        // started instance.
        service = Robolectric.buildService(DisableAppService::class.java).create().startCommand(0, 1).get()
    }

    private fun hidden(name: String) = dpm.isApplicationHidden(admin, "com.example.$name")

    private fun assertAllHiddenAndStopped() {
        assertTrue(hidden("game") && hidden("chat"))
        assertEquals(app.getString(R.string.disable_all_apps_label), ShadowToast.getTextOfLatestToast())
        assertEquals(DisableAppService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    private fun pressHome() {
        // This is the close-system-dialogs broadcast with the reason extra set to homekey, which
        // the service counts as one home press.
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        idle()
    }

    @Test
    fun notificationActionHidesEverySavedAppAndStopsTheService() {
        activateAdmin()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(R.drawable.ic_whatshot_white_24dp, notification.smallIcon.resId)
        val action = notification.actions.single()
        assertEquals(app.getString(R.string.notification_action_disable_label), action.title)

        action.actionIntent.send()
        idle()
        assertAllHiddenAndStopped()
    }

    @Test
    fun screenOffHidesEverySavedApp() {
        activateAdmin()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertAllHiddenAndStopped()
    }

    @Test
    fun homePressedTwiceHidesEverySavedApp() {
        activateAdmin()
        pressHome()
        // A single press hides nothing and leaves the service running.
        assertFalse(hidden("game"))
        assertNull(shadowOf(app).nextStoppedService)

        pressHome()
        assertAllHiddenAndStopped()
    }

    @Test
    fun withoutAdminItToastsAndHidesNothing() {
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertEquals(app.getString(R.string.tower_is_not_active_label), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStoppedService)
        activateAdmin()
        // Activating admin only after the trigger shows that the earlier broadcast hid nothing.
        assertFalse(hidden("game"))
    }
}
