/*
 * Drives the pattern-setting screen under Robolectric. The pattern has to be drawn twice. Only a
 * second drawing that matches the first is stored in Hawk under "key_pattern" and ends the
 * activity with RESULT_OK. The heading text shows which step the screen is on, and the tests call
 * idle before reading changes that appear later.
 */
package com.facebook.lock

import android.app.Activity
import android.widget.TextView
import com.andrognito.patternlockview.PatternLockView
import com.facebook.lock.security.LockConfigurationActivity
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockConfigurationTest {
    /**
     * JUnit makes a new test object for every test, so each test starts from a freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(LockConfigurationActivity::class.java).setup().get()
    private val root = activity.window.decorView

    private fun title() = activity.findViewById<TextView>(R.id.tv__fr_lock_configuration__main_text).text.toString()

    @Test
    fun patternDrawnTwiceIsSavedAndFinishesWithOk() {
        assertEquals("Draw your pattern", title())
        // Pattern strings give each dot as row × 3 + column, as PatternLockUtils builds them, so
        // "0124" is the top row from left to right and then the centre.
        drawPattern(root, "0124")
        idle(500)
        assertEquals("Draw your pattern again", title())
        drawPattern(root, "0124")
        assertEquals("0124", Hawk.get<String>("key_pattern"))
        idle(2000)
        assertEquals("Pattern saved", title())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSecondPatternThatDiffersOffersARestart() {
        drawPattern(root, "0124")
        idle(500)
        drawPattern(root, "0125")
        idle()
        assertFalse(Hawk.contains("key_pattern"))
        assertEquals(PatternLockView.PatternViewMode.WRONG,
                root.findViewById<PatternLockView>(R.id.view__layout_pattern_security__pattern_lock).viewMode)
        tapText(root, "Restart")
        assertEquals("Draw your pattern", title())
        assertFalse(activity.isFinishing)
    }
}
