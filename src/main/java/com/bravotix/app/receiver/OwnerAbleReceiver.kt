/*
 * Bridges the admin enable and disable broadcasts to a Handler. Each matching action becomes an
 * empty message whose what is HANDLER_ENABLED or HANDLER_DISABLED. Any other action is ignored.
 */
package com.bravotix.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler

/**
 * handler is a var, so messages go to whichever Handler is set when a broadcast arrives.
 */
class OwnerAbleReceiver(var handler: Handler) : BroadcastReceiver() {
    companion object {
        val ACTION_ENABLED = "ACTION_ENABLED"
        val ACTION_DISABLED = "ACTION_DISABLED"
        val HANDLER_ENABLED = 0
        val HANDLER_DISABLED = 1
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        if (action == ACTION_ENABLED) {
            handler.sendEmptyMessage(HANDLER_ENABLED)
        } else if (action == ACTION_DISABLED) {
            handler.sendEmptyMessage(HANDLER_DISABLED)
        }
    }
}
