/*
 * Checks what the application does at start-up under Robolectric, where its onCreate has already
 * run before each test and can be run again by hand. It covers starting CheckForegroundAppService
 * only while the lock screen preference is on, and the Timber tree that forwards to Crashlytics.
 * It also covers the ads config, built with or without a successful Remote Config fetch, and FCM
 * messages reported as Answers events. Crashlytics and Answers output is read back from the
 * Android log through ShadowLog.
 */
package com.facebook.lock

import android.app.NotificationManager
import android.preference.PreferenceManager
import com.facebook.lock.services.CheckForegroundAppService
import com.google.firebase.iid.FirebaseInstanceId
import com.plusedroid.ads.AdsManager
import com.plusedroid.fcm.FcmManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import timber.log.Timber
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication() as FacebookLockApplication

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun startUpStartsTheWatchServiceOnlyWhenTheLockIsOn() {
        assertEquals(CheckForegroundAppService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // commit writes the preference synchronously, so the second onCreate already sees the lock
        // as off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("up_lock_screen_enabled", false).commit()
        app.onCreate()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun crashReportTreeDropsVerboseAndWritesTagAndMessage() {
        assertTrue(logs("Crashlytics").contains("user " + FirebaseInstanceId.getInstance().getId()))
        // The last planted tree is taken as the crash report tree. The others are uprooted so that
        // only its output reaches the log.
        val tree = Timber.forest().last()
        Timber.uprootAll()
        Timber.plant(tree)
        ShadowLog.clear()
        Timber.v("quiet")
        Timber.d("hello")
        Timber.tag("Lock").w(IllegalStateException("boom"), "failed")
        val lines = ShadowLog.getLogsForTag("Crashlytics")
        // Verbose leaves no line. The three lines are the debug message, the warning with its
        // stack trace appended, and a separate entry that carries the throwable itself.
        assertEquals("[null] : hello", lines[0].msg)
        assertTrue(lines[1].msg.startsWith("[Lock] : failed\njava.lang.IllegalStateException: boom"))
        assertEquals("boom", lines[2].throwable.message)
        assertEquals(3, lines.size)
    }

    private val defaults = AdsManager.AdsConfig(adsEnabled = true, nativesEnabled = true, interstitialsEnabled = true,
            showInterstitialEvery = 3, interstitialRandomMode = false, interstitialRandomMin = 2, interstitialRandomMax = 5,
            timeProtectionEnabled = true, timeProtectionSeconds = 60)

    @Test
    fun adsConfigComesFromTheDefaultsWhenTheFetchFails() {
        idle()
        assertEquals(defaults, AdsManager.config)
    }

    @Test
    fun aSuccessfulFetchRebuildsTheAdsConfig() {
        val server = File.createTempFile("remote_config", ".properties")
        // 4294967301 is 2^32 + 5, so the expected interval of 5 is its low 32 bits.
        server.writeText("ads_enabled=false\nads_show_interstitial_every=4294967301\nads_interstitial_random_mode=true\n")
        // fetch reads this property when it is called, so the property is set before onCreate. It
        // is cleared afterwards so that later fetches fail again.
        System.setProperty("remote_config.file", server.path)
        try {
            app.onCreate()
            idle()
        } finally {
            System.clearProperty("remote_config.file")
            server.delete()
        }
        assertEquals(defaults.copy(adsEnabled = false, showInterstitialEvery = 5, interstitialRandomMode = true), AdsManager.config)
    }

    @Test
    fun fcmMessagesAreLoggedAsAnalyticsEvents() {
        FcmManager.getInstance(app).deliverMessage("news", "Title", "Text")
        val attributes = "{Collapse-Key=news, Locale=en, SDK Version=35}"
        // Attributes print in the order they were put, because CustomEvent keeps them in a
        // LinkedHashMap.
        assertEquals(listOf("FCM Message Received $attributes", "FCM Notification Shown $attributes"), logs("Answers"))
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }
}
