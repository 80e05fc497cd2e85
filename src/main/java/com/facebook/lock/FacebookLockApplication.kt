/*
 * Adds crash reporting, FCM analytics and local storage to the base startup, then starts the
 * foreground-app check service if the lock screen is enabled. Crashlytics and its Timber tree are
 * set up before super.onCreate so the base class's initialisation logs already reach Crashlytics.
 * Hawk and LockPreferences are initialised after the base startup.
 */
package com.facebook.lock

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.util.Log
import com.orhanobut.hawk.Hawk
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.facebook.lock.services.CheckForegroundAppService
import com.facebook.lock.settings.LockPreferences
import com.google.firebase.iid.FirebaseInstanceId
import com.plusedroid.fcm.FcmManager
import com.plusedroid.fcm.listener.FcmEventListener
import io.fabric.sdk.android.Fabric
import timber.log.Timber

class FacebookLockApplication: BaseApplication() {

    companion object {}

    /**
     * Replaces the base FCM setup so received messages and shown notifications are reported
     * through FcmEventLogger.
     */
    override fun initFcm() = Timber.i("Override initialization : FCM").apply {
        FcmManager.getInstance(this@FacebookLockApplication)
                .initializeWithListener(FcmEventLogger())
    }

    override fun onCreate() {
        Fabric.with(this, Crashlytics())
        Timber.plant(CrashlyticsTree())

        super.onCreate()

        Hawk.init(applicationContext)
                .build()

        LockPreferences.initialize(this)

        if(LockPreferences.isLockScreenEnabled()) {
            startService(Intent(this, CheckForegroundAppService::class.java))
        }
    }

    /**
     * Forwards DEBUG and higher logs as "[tag] : message" lines plus any throwable; VERBOSE is
     * dropped, while Timber.d (priority 3) passes.
     */
    private class CrashlyticsTree : Timber.Tree() {
        init {
            // Set once, when the tree is constructed and planted.
            Crashlytics.setUserIdentifier(FirebaseInstanceId.getInstance().getId())
        }

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (priority >= Log.DEBUG) {
                Crashlytics.log("[$tag] : $message")
                if(t != null) Crashlytics.logException(t)
            }
        }
    }

    class FcmEventLogger : FcmEventListener {

        private fun logEvent(eventName: String, collapseKey: String) {
            // Uses the first system locale's language, or the single configuration locale before
            // Android N; Resources.getSystem reflects the device setting, not an app override.
            var language = ""
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> language = Resources.getSystem().configuration.locales.get(0).language
                else -> language = Resources.getSystem().configuration.locale.language
            }
            Answers.getInstance().logCustom(CustomEvent(eventName)
                    .putCustomAttribute("Collapse-Key", collapseKey)
                    .putCustomAttribute("Locale", language)
                    .putCustomAttribute("SDK Version", Build.VERSION.SDK_INT.toString()))
        }

        override fun onMessageReceived(collapseKey: String)   = logEvent("FCM Message Received", collapseKey)
        override fun onNotificationShown(collapseKey: String) = logEvent("FCM Notification Shown", collapseKey)
    }

}
