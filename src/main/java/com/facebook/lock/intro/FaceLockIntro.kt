/*
 * Decides at launch whether first-run setup is still needed. If nothing is missing, it forwards
 * straight to SecurityActivity and closes itself. Otherwise it builds a slide list with only the
 * missing steps: the welcome slide every time, the usage-access slide on API 21+ when that access
 * is not granted, and the PIN slide when no PIN is stored. Pressing Done forwards to the same
 * SecurityActivity.
 */
package com.facebook.lock.intro

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment

import com.facebook.lock.security.PinLockSetupSlide
import com.facebook.lock.security.SecurityActivity
import com.facebook.lock.settings.LockPreferences
import com.facebook.lock.settings.PermissionChecker
import com.github.paolorotolo.appintro.AppIntro

class FaceLockIntro : AppIntro() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // finish() drops the intro from the back stack, so Back from SecurityActivity does not
        // return here.
        if (!needsSetup()) {
            startActivity(Intent(this, SecurityActivity::class.java))
            finish()
        } else {

            supportActionBar?.hide()
            addSlide(WelcomeSlide())
            // Usage-access checking starts at Lollipop, so older devices never see that slide.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!PermissionChecker.hasUsageStatsPermission(applicationContext)) {
                    addSlide(UsageAccessSlide())
                }
            }
            if (!LockPreferences.isPinSet()) {
                addSlide(PinLockSetupSlide())
            }


            // Hide the Skip button.
            skipButtonEnabled = false
            // With Skip hidden and the usage slide's policy applied, the user can only leave by
            // finishing the slides.
            progressButtonEnabled = true

            // Turn vibration on and set intensity.
            setGoBackLock(true)
            isVibrateOn = true
            vibrateIntensity = 30

            showStatusBar(false)
        }

    }

    override fun onDonePressed(currentFragment: Fragment?) {
        startActivity(Intent(this, SecurityActivity::class.java))
        finish()
    }

    private fun needsSetup(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!PermissionChecker.hasUsageStatsPermission(applicationContext)) {
                return true
            }
        }
        // Example: API 21+, usage access granted, no PIN key stored gives true. On this path
        // LockPreferences is initialized as a side effect.
        return !LockPreferences.initialize(applicationContext).isPinSet()
    }
}
