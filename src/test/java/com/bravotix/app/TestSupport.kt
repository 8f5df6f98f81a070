package com.bravotix.app

import android.app.Application
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bravotix.app.db.DatabaseOpenHelper
import com.bravotix.app.entity.App
import com.bravotix.app.extensions.insertDisableApp
import com.bravotix.app.util.AppInfoUtil
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: a fresh database and package list for each test, device admin and
 * installed packages through Robolectric's shadows, and a release server played by the test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var app: Application
    lateinit var dpm: DevicePolicyManager
    val admin get() = ComponentName(app, DOR::class.java)

    @Before
    fun resetApp() {
        app = RuntimeEnvironment.getApplication()
        dpm = app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // The app keeps these as singletons; each test has a new application.
        for (singleton in listOf(DatabaseOpenHelper::class.java, AppInfoUtil::class.java)) {
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        ReleaseServer.install()
        ReleaseServer.json = null
    }

    fun activateAdmin() = shadowOf(dpm).setActiveAdmin(admin)

    /** Installs a package with a launcher activity named [packageName].Main. */
    fun installApp(packageName: String, label: String, system: Boolean = false) {
        val applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            this.applicationInfo = applicationInfo
        })
        val launcher = ComponentName(packageName, "$packageName.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** Saves a hidden app the way the add screen does. */
    fun saveApp(name: String, packageName: String, updateTime: Long = System.currentTimeMillis()): App {
        val saved = App().apply {
            this.name = name
            this.packageName = packageName
            insertTime = updateTime.toString()
            this.updateTime = updateTime.toString()
        }
        app.insertDisableApp(saved)
        return saved
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lays out [list] and returns the row at [position]. */
    fun rowOf(list: RecyclerView, position: Int): View {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Runs the main looper until [condition] holds, while background work goes on. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}

/** Answers the app's https requests with [json]; with none set, the request fails. */
object ReleaseServer {
    @Volatile var json: String? = null
    @Volatile var requests = 0
    private var installed = false

    fun install() {
        if (installed) return
        installed = true
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(url: URL) = object : URLConnection(url) {
                    override fun connect() {}
                    override fun getInputStream(): InputStream {
                        requests++
                        val body = json ?: throw IOException("no release")
                        return ByteArrayInputStream(body.toByteArray())
                    }
                }
            }
        }
    }
}
