/*
 * Hides a stored list of apps via DevicePolicyManager in response to screen-off, a custom action,
 * or a double press of Home. A double press means two Home presses within three seconds, seen
 * through ACTION_CLOSE_SYSTEM_DIALOGS. Other close-dialog reasons are only logged. The last
 * Home-press time lives in an instance field, so the double-press check works only when the same
 * receiver object sees both broadcasts. After hiding the apps it stops DisableAppService.
 */
package com.bravotix.app.receiver

import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.bravotix.app.DOR
import com.bravotix.app.R
import com.bravotix.app.extensions.selectAllDisableApps
import com.bravotix.app.service.DisableAppService
import org.jetbrains.anko.AnkoLogger

class DisableAppReceiver : BroadcastReceiver(), AnkoLogger {
    /**
     * Extra key and reason values carried by ACTION_CLOSE_SYSTEM_DIALOGS, compared against the
     * "reason" extra in onReceive.
     */
    private val SYSTEM_DIALOG_REASON_KEY = "reason"
    private val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"
    private val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
    private val SYSTEM_DIALOG_REASON_LOCK = "lock"
    private val SYSTEM_DIALOG_REASON_ASSIST = "assist"
    private val SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions"

    /**
     * Zero means no first press is pending. It is reset to zero after a double press, so a third
     * press starts a new pair.
     */
    private var homeKeyClickLastTime = 0L

    companion object {
        val USER_KILL_APP_ACTION = "USER_KILL_APP_ACTION"
    }

    override fun onReceive(context: Context?, intent: Intent?) {

        val action = intent?.action

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "DisableAppReceiver:$action")
        }

        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {

            val reason = intent?.getStringExtra(SYSTEM_DIALOG_REASON_KEY)

            if (SYSTEM_DIALOG_REASON_HOME_KEY == reason) {

                // 短时间按下两次HOME键
                if ((System.currentTimeMillis() - homeKeyClickLastTime) <= 3000) {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "DisableAppReceiver:DoubleHomeKey")
                    }
                    homeKeyClickLastTime = 0
                    disableAllApps(context)
                } else {
                    // 最近一次HOME键点击时间
                    homeKeyClickLastTime = System.currentTimeMillis()
                }
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS == reason) {
                // 最近任务键点击
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "DisableAppReceiver:recentapps")
                }
            } else if (SYSTEM_DIALOG_REASON_LOCK == reason) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "DisableAppReceiver:lock")
                }
            } else if (SYSTEM_DIALOG_REASON_ASSIST == reason) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "DisableAppReceiver:assist")
                }
            } else if (SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS == reason) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "DisableAppReceiver:globalactions")
                }
            }
        } else if (USER_KILL_APP_ACTION == action) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "DisableAppReceiver:USER_KILL_APP_ACTION")
            }
            disableAllApps(context)
        } else if (Intent.ACTION_SCREEN_OFF == action) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "DisableAppReceiver:ACTION_SCREEN_OFF")
            }
            disableAllApps(context)
        }
    }

    private fun disableAllApps(context: Context?) {
        // With a null context the safe call yields null, and the next line returns before anything
        // else happens.
        val devicePolicyManager = context?.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager?
        if (context == null) return
        if (devicePolicyManager == null) {
            Toast.makeText(context, R.string.tower_is_not_active_label, Toast.LENGTH_SHORT).show()
            return
        }
        // Hiding apps requires the DOR component to be an active admin; otherwise only a toast is
        // shown.
        if (!devicePolicyManager.isAdminActive(ComponentName(context, DOR::class.java))) {
            Toast.makeText(context, R.string.tower_is_not_active_label, Toast.LENGTH_SHORT).show()
            return
        }
        // A null result ends here with no toast and without stopping the service.
        val apps = context.selectAllDisableApps() ?: return
        with(devicePolicyManager) {
            for (app in apps) {
                // Each stored package is hidden in turn. The Boolean that setApplicationHidden
                // returns is not checked, so one package that fails to hide does not stop the
                // loop.
                setApplicationHidden(ComponentName(context, DOR::class.java), app.packageName, true)
            }
        }
        Toast.makeText(context, R.string.disable_all_apps_label, Toast.LENGTH_SHORT).show()
        // The service is stopped only after every app is hidden and the toast is shown.
        context.stopService(Intent(context, DisableAppService::class.java))
    }
}
