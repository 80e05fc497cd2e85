/*
 * Provides stateless checks for two permissions: the camera runtime permission and the usage-stats
 * app-op.
 */
package com.facebook.lock.settings

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object PermissionChecker {

    fun hasCameraPermission(context: Context) = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * Usage access is an app-op rather than a runtime permission, so it is checked through
     * AppOpsManager with this app's uid and package name.
     */
    fun hasUsageStatsPermission(applicationContext: Context): Boolean {
        try {
            val packageManager = applicationContext.packageManager
            val applicationInfo = packageManager.getApplicationInfo(applicationContext.packageName, 0)
            val appOpsManager = applicationContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // KitKat and older are treated as allowed without asking AppOpsManager.
            val mode = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName)
            } else {
                AppOpsManager.MODE_ALLOWED
            }
            return mode == AppOpsManager.MODE_ALLOWED
        } catch (e: PackageManager.NameNotFoundException) {
            // If the app's own package cannot be found, the check reports no access.
            return false
        }

    }

}
