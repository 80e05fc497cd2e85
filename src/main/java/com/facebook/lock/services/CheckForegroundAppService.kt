/*
 * Runs a self-repeating check on the main thread from onCreate until onDestroy. Each check reads
 * recent usage events and acts only when the front package changes. It then tells
 * ScreenLockManager to show or hide its overlay, whose layout is prepared before polling starts
 * and destroyed after polling stops.
 */
package com.facebook.lock.services

import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.facebook.lock.security.ScreenLockManager
import com.facebook.lock.settings.LockPreferences
import util.log.Logger

/**
 * Polls UsageStatsManager for the app that came to the front last. A guarded app brought to the
 * front gets the lock screen, unless it was unlocked less than getTimeBetweenLocks() seconds ago;
 * any other app but this one takes the lock screen away.
 */
class CheckForegroundAppService : Service() {
    private lateinit var screenLockManager: ScreenLockManager
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The last package acted on; repeats of it are ignored, so an unlocked guarded app is not
     * locked again while it stays in front.
     */
    private var foregroundPackage: String? = null
    /**
     * Re-posts itself after each check, giving one check every POLL_INTERVAL_MS until onDestroy
     * removes it.
     */
    private val poll = object : Runnable {
        override fun run() {
            checkForegroundApp()
            handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    override fun onCreate() {
        super.onCreate()
        Logger.d("onCreate")
        screenLockManager = ScreenLockManager(this)
        screenLockManager.prepareLayout()
        handler.post(poll)
    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed; the polling itself
     * starts in onCreate.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        Logger.d("onDestroy")
        // Polling is stopped before the layout is destroyed, so no later check reaches a torn-down
        // manager.
        handler.removeCallbacks(poll)
        screenLockManager.destroyLayout()
        super.onDestroy()
    }

    private fun checkForegroundApp() {
        // With no foreground event in the last minute, the current state is kept.
        val packageName = lastForegroundPackage() ?: return
        if (packageName == foregroundPackage) return
        foregroundPackage = packageName
        if (FacebookPackages.getFacebookPackages().contains(packageName)) {
            // Counts whole seconds, truncated, so an unlock 1999 ms ago counts as 1; a stored time
            // of 0 gives a huge value, so the lock shows.
            val secondsSinceUnlock = (System.currentTimeMillis() - LockPreferences.getLastUnlockTime()) / 1000
            // Strictly greater: with getTimeBetweenLocks() at 10, an unlock 10 s ago skips the
            // lock and one 11 s ago shows it.
            if (secondsSinceUnlock > LockPreferences.getTimeBetweenLocks()) {
                screenLockManager.showScreenLock(this, packageName)
            }
        } else if (packageName != this.packageName) {
            screenLockManager.hideScreenLock()
        }
    }

    private fun lastForegroundPackage(): String? {
        val usageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // Covers the last LOOK_BACK_MS; the last MOVE_TO_FOREGROUND the iterator yields wins.
        val events = usageStatsManager.queryEvents(now - LOOK_BACK_MS, now)
        val event = UsageEvents.Event()
        var packageName: String? = null
        while (events.getNextEvent(event)) {
            // getNextEvent refills the same Event object each time, so only the package name is
            // copied out.
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) packageName = event.packageName
        }
        return packageName
    }

    companion object {
        private const val POLL_INTERVAL_MS = 500L
        private const val LOOK_BACK_MS = 60_000L
    }
}
