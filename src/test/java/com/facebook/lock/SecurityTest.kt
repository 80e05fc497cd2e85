/*
 * Tests the unlock screen against a PIN of "1357" and a pattern of "0124", both saved in Hawk
 * before each test. The screen hosts a PIN fragment by default and a pattern fragment when the
 * pattern option is on. A right entry flashes the root view in the valid colour at once and opens
 * MainActivity only after a delay. A wrong entry flashes the invalid colour and shows a toast.
 * "Use PIN" turns the pattern option off and sends the user to the intro screen.
 */
package com.facebook.lock

import android.support.v4.content.ContextCompat
import android.view.View
import com.facebook.lock.activities.MainActivity
import com.facebook.lock.intro.FaceLockIntro
import com.facebook.lock.security.PatternLockFragment
import com.facebook.lock.security.PinLockFragment
import com.facebook.lock.security.SecurityActivity
import com.facebook.lock.settings.LockPreferences
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    @Before
    fun savePinAndPattern() {
        Hawk.put("key_pin", "1357")
        Hawk.put("key_pattern", "0124")
    }

    private fun start() = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()

    private fun SecurityActivity.lockFragment() = supportFragmentManager.findFragmentById(R.id.viewStub__frLockConfiguration_pinView)!!

    private fun SecurityActivity.flash() = flashColor(findViewById(R.id.cl__activity_security__rootView))

    @Test
    fun rightPinFlashesValidAndOpensMain() {
        val activity = start()
        assertTrue(activity.lockFragment() is PinLockFragment)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv__pattern_lock__use_pin).visibility)
        typePin(activity.lockFragment().view!!, "1357")
        assertEquals(ContextCompat.getColor(activity, R.color.validAccess), activity.flash())
        // Nothing is started straight after the valid flash; MainActivity is only started once 500
        // ms have been idled.
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(500)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wrongPinFlashesInvalidAndToasts() {
        val activity = start()
        typePin(activity.lockFragment().view!!, "1358")
        assertEquals(ContextCompat.getColor(activity, R.color.invalidAccess), activity.flash())
        assertEquals("Wrong PIN or pattern", ShadowToast.getTextOfLatestToast())
        idle(500)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun patternIsAskedWhenEnabledAndUsePinTurnsItOff() {
        LockPreferences.setPatternEnabled(true)
        val activity = start()
        assertTrue(activity.lockFragment() is PatternLockFragment)
        // "0125" differs from the saved "0124" only in its last dot, which is the middle of the
        // right column instead of the centre.
        drawPattern(activity.lockFragment().view!!, "0125")
        assertEquals(ContextCompat.getColor(activity, R.color.invalidAccess), activity.flash())
        // The same fragment accepts a second try right after a wrong one, with no restart of the
        // activity.
        drawPattern(activity.lockFragment().view!!, "0124")
        assertEquals(ContextCompat.getColor(activity, R.color.validAccess), activity.flash())

        tapText(activity.window.decorView, "Use PIN")
        assertFalse(LockPreferences.isPatternEnabled())
        assertEquals(FaceLockIntro::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
