/*
 * Walks the first-run intro: its slides, PIN setup typed twice, the restart after a mismatch, the
 * usage-access hold, and the skip to security on a device that already has a PIN. It reads slides
 * through intro.slides and the pager, and outcomes through Hawk, toasts and started activities.
 */
package com.facebook.lock

import android.app.AppOpsManager
import android.os.Process
import android.view.View
import android.widget.TextView
import com.facebook.lock.intro.FaceLockIntro
import com.facebook.lock.intro.UsageAccessSlide
import com.facebook.lock.intro.WelcomeSlide
import com.facebook.lock.security.PinLockSetupSlide
import com.facebook.lock.security.SecurityActivity
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IntroTest {
    /**
     * setup() creates, starts and resumes the activity, so the slides and their buttons exist.
     */
    private fun start() = Robolectric.buildActivity(FaceLockIntro::class.java).setup().get()

    private fun FaceLockIntro.next() {
        findViewById<View>(R.id.next).performClick()
        // Runs the page change posted by the click before the next step.
        idle()
    }

    @Test
    fun firstRunSavesThePinTypedTwiceAndDoneOpensSecurity() {
        val intro = start()
        // With usage access granted, the second slide is the PIN setup.
        assertEquals(listOf(WelcomeSlide::class.java, PinLockSetupSlide::class.java), intro.slides.map { it.javaClass })
        intro.next()
        val slide = intro.slides[1].view!!
        // Done before a PIN is saved shows a toast and starts nothing.
        intro.findViewById<View>(R.id.done).performClick()
        assertEquals("Set a PIN first", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(intro).nextStartedActivity)

        typePin(slide, "1357")
        // The same PIN typed twice is saved under "key_pin".
        typePin(slide, "1357")
        assertEquals("1357", Hawk.get<String>("key_pin"))
        intro.findViewById<View>(R.id.done).performClick()
        assertEquals(SecurityActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        // Done then opens SecurityActivity and finishes the intro.
        assertTrue(intro.isFinishing)
    }

    @Test
    fun aSecondPinThatDiffersOffersARestart() {
        val intro = start()
        intro.next()
        val slide = intro.slides[1].view!!
        typePin(slide, "1357")
        typePin(slide, "2468")
        idle()
        // A mismatch saves nothing.
        assertFalse(Hawk.contains("key_pin"))
        // Restart puts the slide back to its first prompt.
        tapText(intro.window.decorView, "Restart")
        assertEquals("Enter your PIN", slide.findViewById<TextView>(R.id.tv__fr_lock_configuration__main_text).text.toString())
        typePin(slide, "2468")
        typePin(slide, "2468")
        assertEquals("2468", Hawk.get<String>("key_pin"))
    }

    @Test
    fun usageAccessSlideHoldsTheUserUntilAccessIsGranted() {
        val app = RuntimeEnvironment.getApplication()
        // With usage access denied, the second slide becomes the usage-access one.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val intro = start()
        assertEquals(UsageAccessSlide::class.java, intro.slides[1].javaClass)
        intro.next()
        intro.next()
        // The second next is refused, so the pager stays on index 1 and shows a toast.
        assertEquals(1, intro.pager.currentItem)
        assertEquals("Usage access is needed to lock apps", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setUpDeviceGoesStraightToSecurity() {
        Hawk.put("key_pin", "1357")
        // A finishing activity is not started or shown after onCreate.
        val intro = Robolectric.buildActivity(FaceLockIntro::class.java).create().get()
        assertEquals(SecurityActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }
}
