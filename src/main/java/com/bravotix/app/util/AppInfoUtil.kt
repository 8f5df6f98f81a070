package com.bravotix.app.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import com.bravotix.app.entity.App

/**
 * Reads installed apps from the package manager of the application context.
 */
class AppInfoUtil private constructor(context: Context) {

    companion object {
        /** Only the apps that aren't system apps. */
        val GET_THIRD_APP = 1

        private var instance: AppInfoUtil? = null

        fun getInstance(context: Context): AppInfoUtil {
            if (instance == null) {
                instance = AppInfoUtil(context.applicationContext)
            }
            return instance!!
        }
    }

    private val packageManager = context.packageManager

    /**
     * Each app carries its label, package name and icon, and no id: the database assigns it.
     */
    fun getInstalledApps(type: Int): List<App>? {
        return packageManager.getInstalledApplications(0)
                .filter { type != GET_THIRD_APP || it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
                .map {
                    App().apply {
                        name = it.loadLabel(packageManager).toString()
                        packageName = it.packageName
                        icon = it.loadIcon(packageManager)
                    }
                }
    }

    /**
     * The class name of the package's launcher activity, or "" when it has none.
     */
    fun getLaunchActivityName(packageName: String): String {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setPackage(packageName)
        return packageManager.queryIntentActivities(intent, 0).firstOrNull()?.activityInfo?.name ?: ""
    }
}
