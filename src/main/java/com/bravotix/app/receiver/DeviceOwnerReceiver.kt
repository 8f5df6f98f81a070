/*
 * Device-admin receiver that logs its lifecycle callbacks through AnkoLogger. On enable or disable
 * it relays the change as a plain broadcast carrying OwnerAbleReceiver's action constants. A
 * registered OwnerAbleReceiver can then forward the change to its Handler.
 */
package com.bravotix.app.receiver

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import com.bravotix.app.R
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class DeviceOwnerReceiver : DeviceAdminReceiver(), AnkoLogger {
    override fun onEnabled(context: Context?, intent: Intent?) {
        super.onEnabled(context, intent)
        info("onEnabled")
        val activeIntent = Intent()
        activeIntent.action = OwnerAbleReceiver.ACTION_ENABLED
        // The intent carries only an action, with no component or package, so any receiver
        // registered for that action gets it. Nothing is sent when the context is null.
        context?.sendBroadcast(activeIntent)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        info("onReceive")
    }


    override fun onDisableRequested(context: Context?, intent: Intent?): CharSequence {
        info("onDisableRequested")
        // The system shows the returned text as a warning when the user asks to deactivate the
        // admin. A null context returns an empty string.
        return context?.getString(R.string.cancel_active_admin_label) ?: ""
    }

    override fun onDisabled(context: Context?, intent: Intent?) {
        super.onDisabled(context, intent)
        info("onDisabled")
        val activeIntent = Intent()
        activeIntent.action = OwnerAbleReceiver.ACTION_DISABLED
        context?.sendBroadcast(activeIntent)
    }


}
