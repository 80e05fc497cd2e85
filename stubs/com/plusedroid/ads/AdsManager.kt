// Stand-in for the maker's ads library (ad service, not rebuilt): keeps the ads config, shows a
// plain "Ad" box in the native ad container, sets the container's opacity and calls the listener
// at once, as no interstitial is ever shown. No ad network is contacted. Called members only.
package com.plusedroid.ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

/**
 * Keeps one ads config in the companion, shared by every instance, and acts only on the view that
 * the native container id finds in the given activity. The getInstance object has no activity, so
 * its load, destroy and setOpacity find no container and do nothing. Each load call adds another
 * box while ads and natives are both enabled.
 */
class AdsManager private constructor(private val activity: Activity?, private val nativeContainerId: Int) {

    interface Listener {
        fun onComplete()
    }

    data class AdsConfig(
            val adsEnabled: Boolean = false,
            val nativesEnabled: Boolean = false,
            val interstitialsEnabled: Boolean = false,
            val showInterstitialEvery: Int = 0,
            val interstitialRandomMode: Boolean = false,
            val interstitialRandomMin: Int = 0,
            val interstitialRandomMax: Int = 0,
            val timeProtectionEnabled: Boolean = false,
            val timeProtectionSeconds: Int = 0,
            val testDevices: List<String> = emptyList()) {

        class Builder(context: Context) {
            private var config = AdsConfig()

            fun setAdsEnabled(enabled: Boolean) = apply { config = config.copy(adsEnabled = enabled) }
            fun setNativesEnabled(enabled: Boolean) = apply { config = config.copy(nativesEnabled = enabled) }
            fun setInterstitialsEnabled(enabled: Boolean) = apply { config = config.copy(interstitialsEnabled = enabled) }
            fun setShowInterstitialEvery(every: Int) = apply { config = config.copy(showInterstitialEvery = every) }
            fun setInterstitialRandomMode(enabled: Boolean, min: Int, max: Int) = apply {
                config = config.copy(interstitialRandomMode = enabled, interstitialRandomMin = min, interstitialRandomMax = max)
            }
            fun setTimeProtection(enabled: Boolean, seconds: Int) = apply {
                config = config.copy(timeProtectionEnabled = enabled, timeProtectionSeconds = seconds)
            }
            fun setTestDevices(devices: Array<String>) = apply { config = config.copy(testDevices = devices.toList()) }
            fun build() = config
        }
    }

    class Builder(private val activity: Activity) {
        private var nativeContainerId = 0

        fun setInterstitialUnitId(unitId: Int) = this

        fun setNativeAd(containerId: Int, unitId: Int) = apply { nativeContainerId = containerId }

        fun build() = AdsManager(activity, nativeContainerId)
    }

    private val container get() = activity?.findViewById<ViewGroup>(nativeContainerId)

    fun setConfig(config: AdsConfig) {
        Companion.config = config
    }

    fun load() {
        if (config.adsEnabled && config.nativesEnabled) {
            container?.addView(TextView(activity).apply { text = "Ad" })
        }
    }

    fun resume() {}

    fun pause() {}

    fun destroy() {
        container?.removeAllViews()
    }

    fun setOpacity(opacity: Double) {
        container?.alpha = opacity.toFloat()
    }

    fun setOpacity(opacity: Double, showInterstitial: Boolean, listener: Listener) {
        setOpacity(opacity)
        listener.onComplete()
    }

    companion object {
        private val instance = AdsManager(null, 0)

        /** The config that setConfig last kept. */
        var config = AdsConfig()
            private set

        @JvmStatic
        fun initialize(context: Context, appId: String) {}

        @JvmStatic
        fun getInstance() = instance
    }
}
