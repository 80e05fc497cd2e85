/*
 * Starts the foreground-app checking service whenever any broadcast arrives, but only if the lock
 * screen preference is on and a context was passed in.
 */
package com.facebook.lock.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.facebook.lock.services.CheckForegroundAppService
import com.facebook.lock.settings.LockPreferences

import util.log.Logger

internal class BootReceiver : BroadcastReceiver () {
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.d( "onReceive action : ${intent?.action}")
        if (LockPreferences.isLockScreenEnabled() && context != null) {
            context.startService(Intent(context, CheckForegroundAppService::class.java))
        }
    }
}
