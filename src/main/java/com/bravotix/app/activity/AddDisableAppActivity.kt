/*
 * Lists installed third-party apps and hides whichever one the user taps, using the device policy
 * manager, then records it in the database. Loading runs in the background and fills the shared
 * apps list that the adapter reads. Each tap first goes through checkAdminActive. If DOR is
 * already an active admin, the hide runs at once. Otherwise an activation dialog is shown and an
 * OwnerAbleReceiver is registered to hear DOR's enable and disable broadcasts; it is unregistered
 * in onDestroy.
 */
package com.bravotix.app.activity

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravotix.app.DOR
import com.bravotix.app.R
import com.bravotix.app.adapter.AppsAdapter
import com.bravotix.app.entity.App
import com.bravotix.app.extensions.insertDisableApp
import com.bravotix.app.extensions.selectAllDisableApps
import com.bravotix.app.fragment.QkDialog
import com.bravotix.app.listener.OnAdminActiveListener
import com.bravotix.app.listener.OnItemClickListener
import com.bravotix.app.receiver.OwnerAbleReceiver
import com.bravotix.app.util.ACache
import com.bravotix.app.util.AppInfoUtil
import kotlinx.android.synthetic.main.activity_add_disable_app.*
import org.jetbrains.anko.doAsync

class AddDisableAppActivity : AppCompatActivity() {

    private var dialog: QkDialog? = null
    /**
     * Backing list of the adapter; it is only changed on the UI thread, and the adapter is
     * notified afterwards.
     */
    val apps = ArrayList<App>()
    var appsAdapter: AppsAdapter? = null
    private val disableApps = ArrayList<App>()
    private var ownerReceiver: OwnerAbleReceiver? = null

    /**
     * Fetched lazily by checkAdminActive, so it is already set by the time an onAdminActive
     * callback runs.
     */
    var devicePolicyManager: DevicePolicyManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_disable_app)
        setTitle(R.string.add_disable_app_title_name)

        // The stored list may be null, in which case disableApps stays empty.
        selectAllDisableApps()?.let {
            disableApps.addAll(it)
        }

        this.appsAdapter = AppsAdapter(apps, object : OnItemClickListener {
            override fun onItemClick(app: App, position: Int) {

                // Tapping this app itself is refused with a toast.
                if (app.packageName == packageName) {
                    Toast.makeText(this@AddDisableAppActivity, R.string.app_not_allow_disable_label, Toast.LENGTH_SHORT).show()
                } else
                    checkAdminActive(object : OnAdminActiveListener {
                        override fun onAdminActive() {
                            val adminReceiver = ComponentName(this@AddDisableAppActivity.applicationContext, DOR::class.java)

                            try {
                                // setApplicationHidden returns true only when the package was
                                // hidden, and comparing with true also treats a null manager as
                                // failure. The call requires the admin to be a device or profile
                                // owner; otherwise it throws SecurityException, which the first
                                // catch handles.
                                if (devicePolicyManager?.setApplicationHidden(adminReceiver, app.packageName, true) == true) {
                                    // 保存到数据库
                                    app.insertTime = System.currentTimeMillis().toString()
                                    app.updateTime = System.currentTimeMillis().toString()
                                    // Insert and update times are both set to the current epoch
                                    // milliseconds as strings before the row is written, and the
                                    // icon is then cached under the app's name.
                                    insertDisableApp(app)
                                    // 更新图标
                                    ACache.get(this@AddDisableAppActivity.applicationContext).put(app.name, app.icon)
                                    // 提示禁用成功
                                    Toast.makeText(this@AddDisableAppActivity, getString(R.string.app_disable_success_label, app.name), Toast.LENGTH_SHORT).show()
                                    // 更新视图
                                    apps.removeAt(position)
                                    // The hidden app is removed at its clicked position so it
                                    // cannot be picked again, and the whole list is redrawn.
                                    appsAdapter?.notifyDataSetChanged()
                                } else {
                                    Toast.makeText(this@AddDisableAppActivity, R.string.app_disable_fail_label, Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: SecurityException) {
                                e.printStackTrace()
                                Toast.makeText(this@AddDisableAppActivity, "乾坤塔异常.", Toast.LENGTH_SHORT).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(this@AddDisableAppActivity, R.string.app_disable_fail_label, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
            }
        })
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.setAdapter(appsAdapter)
        recycler_view.setText4EmptyView(R.id.tv, getString(R.string.null_label))

        // The apps are read in the background; the adapter's list is refilled and told on the UI thread.
        doAsync {
            val installedApps = AppInfoUtil.getInstance(this@AddDisableAppActivity).getInstalledApps(AppInfoUtil.GET_THIRD_APP)
            runOnUiThread {
                apps.clear()
                installedApps?.let {
                    if (it.isNotEmpty()) {
                        apps.addAll(it)
                    }
                }
                appsAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs the listener straight away when DOR is an active admin. Otherwise the listener is not
     * kept: after the user activates the admin only a toast appears, and the app must be tapped
     * again.
     */
    fun checkAdminActive(onAdminActiveListener: OnAdminActiveListener? = null) {
        if (devicePolicyManager == null) {
            devicePolicyManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        }
        val adminReceiver = ComponentName(this.applicationContext, DOR::class.java)

        if (devicePolicyManager?.isAdminActive(adminReceiver) == true) {
            onAdminActiveListener?.onAdminActive()
        } else {
            // The dialog is built once and reused on every later inactive check.
            if (dialog == null) {
                dialog = QkDialog.newInstance(getString(R.string.dialog_active_title_label),
                    getString(R.string.dialog_active_content_label), getString(R.string.dialog_cancel_label), DialogInterface.OnClickListener { _, _ ->

                },
                    null, null, getString(R.string.dialog_positive_label), DialogInterface.OnClickListener { _, _ ->

                    })
            }

            dialog?.show(supportFragmentManager, "")

            // The receiver is created and registered at most once per activity. Its Handler is
            // built on the calling main thread, so messages are handled there.
            if (ownerReceiver == null) {
                ownerReceiver = OwnerAbleReceiver(Handler(object : Handler.Callback {
                    override fun handleMessage(msg: Message?): Boolean {
                        // Either message first closes the activation dialog.
                        dialog?.dismiss()

                        when (msg?.what) {
                            OwnerAbleReceiver.HANDLER_DISABLED -> {
                                // Re-checking with no listener shows the dialog again, since the
                                // admin is now inactive.
                                checkAdminActive()
                            }
                            OwnerAbleReceiver.HANDLER_ENABLED -> {
                                Toast.makeText(this@AddDisableAppActivity, R.string.active_admin_success_label, Toast.LENGTH_SHORT).show()
                            }
                        }
                        return true
                    }
                }))
                val adminableFilter = IntentFilter()
                adminableFilter.addAction(OwnerAbleReceiver.ACTION_DISABLED)
                adminableFilter.addAction(OwnerAbleReceiver.ACTION_ENABLED)
                registerReceiver(ownerReceiver, adminableFilter)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver exists only if checkAdminActive ever found the admin inactive, so the null
        // check avoids unregistering a receiver that was never registered.
        if (ownerReceiver != null) {
            unregisterReceiver(ownerReceiver)
            ownerReceiver = null
        }
    }
}
