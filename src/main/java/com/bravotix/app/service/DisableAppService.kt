/*
 * Keeps an ongoing low-importance foreground notification up while a DisableAppReceiver listens
 * for system-dialog closes, screen-off and the app's own kill action. onCreate registers the
 * receiver, onStartCommand posts the notification whose one action broadcasts that kill action
 * back to the receiver, and onDestroy removes both.
 */
package com.bravotix.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import com.bravotix.app.R
import com.bravotix.app.receiver.DisableAppReceiver
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class DisableAppService: Service(), AnkoLogger {

    /**
     * Null until onCreate; onDestroy unregisters this same instance.
     */
    var disableAppReceiver: DisableAppReceiver? = null

    override fun onCreate() {
        super.onCreate()
        info("DisableAppService:onCreate")
        disableAppReceiver = DisableAppReceiver()
        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        filter.addAction(DisableAppReceiver.USER_KILL_APP_ACTION)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(disableAppReceiver, filter)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        info("DisableAppService:onStartCommand")

        // Channels exist only from API 26; re-creating channel "1" on each start does not
        // duplicate it.
        val notificationBuilder: Notification.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val id = "1"
            val name = getString(R.string.notification_channel_label)
            val importance = NotificationManager.IMPORTANCE_LOW
            val nc =  NotificationChannel(id, name, importance)
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(nc)
            Notification.Builder(applicationContext, id)
        }else{
            Notification.Builder(applicationContext)
        }

        // From API 23 the icon parameter is an Icon, so null is passed; older releases take a
        // resource id, here 0.
        val actionBuilder: Notification.Action.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Notification.Action.Builder(null,
                    getString(R.string.notification_action_disable_label),
                    PendingIntent.getBroadcast(this, 0, Intent(DisableAppReceiver.USER_KILL_APP_ACTION), PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }else{
            Notification.Action.Builder(0,
                    getString(R.string.notification_action_disable_label),
                    PendingIntent.getBroadcast(this, 0, Intent(DisableAppReceiver.USER_KILL_APP_ACTION), PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }

        notificationBuilder
                .setSmallIcon(R.drawable.ic_whatshot_white_24dp)
                .setContentTitle(getString(R.string.notification_title_label))
                .setContentText(getString(R.string.notification_content_label))
                .addAction(actionBuilder.build())
                .setOngoing(true)
                // Below API 26 the priority, not a channel, sets how prominent the notification
                // is.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                    notificationBuilder.setPriority(Notification.PRIORITY_LOW)
                }

        // Reusing id 100 makes repeated starts replace the notification instead of adding one.
        startForeground(100, notificationBuilder.build())
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        info("DisableAppService:onDestroy")
        // true also removes the notification.
        stopForeground(true)
        unregisterReceiver(disableAppReceiver)
    }

}
