/*
 * Startup base that builds the ad configuration from remote config and initialises the safeguard,
 * generics, FCM and ads managers. onCreate assigns sFirebaseRemoteConfig, loads the XML defaults
 * and activates any earlier fetch before anything reads it. Ads are configured once from the
 * values active at startup, then again when a fresh fetch succeeds. Subclasses may replace
 * initFcm, which runs before initAds.
 */
package com.facebook.lock

import android.support.multidex.MultiDexApplication
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.plusedroid.ads.AdsManager
import com.plusedroid.fcm.FcmManager
import com.plusedroid.generics.core.GenericsManager
import com.plusedroid.safeguard.SafeguardSettings
import timber.log.Timber

open class BaseApplication: MultiDexApplication() {

    /**
     * Assigned only in onCreate; the protected helpers throw UninitializedPropertyAccessException
     * if called earlier.
     */
    protected lateinit var sFirebaseRemoteConfig: FirebaseRemoteConfig

    /**
     * Timber.d returns Unit, so apply runs this block on Unit after logging, and
     * this@BaseApplication is needed to pass the application.
     */
    private fun initSafeguard() = Timber.d("Default initialization : Safeguard").apply {
        SafeguardSettings.getInstance().initialize(this@BaseApplication)
    }

    // Fetch the whole set of remote config default values from resources
    protected fun initRemoteDefaults() = sFirebaseRemoteConfig.setDefaults(R.xml.remote_defaults)

    // Update the current set of cache and get the updated values
    protected fun fetchRemoteConfig() {
        // Only a successful fetch activates the new values and rebuilds the ad config; a failure
        // leaves the current config in place.
        sFirebaseRemoteConfig.fetch()?.run {
            addOnCompleteListener(object: OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if(task.isSuccessful) {
                        sFirebaseRemoteConfig.activateFetched()
                        applyAdsConfig()
                    }
                }
            })
        }
    }

    /**
     * Reads the currently active values, so before any fetch succeeds these come from
     * remote_defaults or an earlier activated fetch. Long values are narrowed with toInt, keeping
     * only the low 32 bits.
     */
    protected fun applyAdsConfig() {
        val adsConfig = AdsManager.AdsConfig.Builder(this)
                .setAdsEnabled(sFirebaseRemoteConfig.getBoolean("ads_enabled"))
                .setNativesEnabled(sFirebaseRemoteConfig.getBoolean("ads_natives_enabled"))
                .setInterstitialsEnabled(sFirebaseRemoteConfig.getBoolean("ads_interstitials_enabled"))
                .setShowInterstitialEvery(sFirebaseRemoteConfig.getLong("ads_show_interstitial_every").toInt())
                .setInterstitialRandomMode(
                        sFirebaseRemoteConfig.getBoolean("ads_interstitial_random_mode"),
                        sFirebaseRemoteConfig.getLong("ads_interstitial_random_min").toInt(),
                        sFirebaseRemoteConfig.getLong("ads_interstitial_random_max").toInt())
                .setTimeProtection(
                        sFirebaseRemoteConfig.getBoolean("ads_time_protection_enabled"),
                        sFirebaseRemoteConfig.getLong("ads_time_protection_seconds").toInt())
                .setTestDevices(resources.getStringArray(R.array.test_devices))
                .build()

        AdsManager.getInstance().setConfig(adsConfig)
    }

    private fun initAds()  = Timber.d("Default initialization : Ads").apply {
        AdsManager.initialize(this@BaseApplication, getString(R.string.APP_ID))
        applyAdsConfig()
        fetchRemoteConfig()
    }

    protected open fun initFcm() = Timber.d("Default initialization : FCM").apply {
       FcmManager.getInstance(this@BaseApplication).initialize()
    }

    private fun initGenerics() = Timber.d("Default initialization : Generics").apply {
        GenericsManager.getInstance(this@BaseApplication).initialize()
    }

    override fun onCreate() {
        super.onCreate()

        sFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        initRemoteDefaults()
        // Makes values fetched on an earlier run take precedence over the XML defaults for this
        // launch.
        sFirebaseRemoteConfig.activateFetched()

        initSafeguard()
        initGenerics()
        initFcm()
        initAds()

        // This fetch has no listener, so its values are not activated now; the activateFetched
        // call above applies them on a later launch.
        sFirebaseRemoteConfig.fetch()
    }
}
