/*
 * Device admin receiver that logs each admin callback. When admin rights are granted or removed,
 * it sends a plain broadcast with the matching OwnerAbleReceiver action so that open screens can
 * react.
 */
package com.bravotix.app

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import com.bravotix.app.receiver.OwnerAbleReceiver
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class DOR : DeviceAdminReceiver(), AnkoLogger {

    override fun onEnabled(context: Context?, intent: Intent?) {
        super.onEnabled(context, intent)
        info("onEnabled")

        val sendIntent = Intent()
        sendIntent.action = OwnerAbleReceiver.ACTION_ENABLED
        // With a null context, no broadcast is sent.
        context?.sendBroadcast(sendIntent)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        info("onReceive")
    }

    override fun onDisableRequested(context: Context?, intent: Intent?): CharSequence {
        info("onDisableRequested")
        // The returned text is what the system shows when the user asks to deactivate this admin;
        // with no context it falls back to an empty string.
        return context?.getString(R.string.cancel_active_admin_label) ?: ""
    }

    override fun onDisabled(context: Context?, intent: Intent?) {
        super.onDisabled(context, intent)
        info("onDisabled")

        val sendIntent = Intent()
        sendIntent.action = OwnerAbleReceiver.ACTION_DISABLED
        context?.sendBroadcast(sendIntent)
    }
}
