/*
 * Drives the main activity's tabs, settings and menu as a user would. It checks the resulting
 * fragments, started and stopped services, started activities and preference states. Each test
 * gets its own activity, so each starts on the home tab.
 */
package com.facebook.lock

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.design.widget.BottomNavigationView
import android.support.v14.preference.PreferenceFragment
import android.support.v7.preference.TwoStatePreference
import android.support.v7.widget.RecyclerView
import android.view.View
import com.facebook.lock.activities.MainActivity
import com.facebook.lock.home.HomeFragment
import com.facebook.lock.logs.LogsFragment
import com.facebook.lock.security.LockConfigurationActivity
import com.facebook.lock.services.CheckForegroundAppService
import com.orhanobut.hawk.Hawk
import com.plusedroid.generics.moreapps.MoreAppsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so this activity is never shared between
     * tests.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Returns whatever fragment the container holds at the moment; the tab test reads it after
     * each switch.
     */
    private fun shown() = activity.fragmentManager.findFragmentById(R.id.frameLayout_activityHome_fragContainer)

    private fun ads() = activity.findViewById<View>(R.id.frameLayout__activityHome__ads)

    /** Taps the setting as a user does, through its row in the list. */
    private fun tap(key: String): TwoStatePreference {
        // Valid only while the shown fragment is the preference screen.
        val fragment = shown() as PreferenceFragment
        val preference = fragment.findPreference(key) as TwoStatePreference
        val list = fragment.listView as RecyclerView
        // Measuring and laying out the list in 480 by 800 binds its rows so they can be clicked.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        // Uses the preference's order as its adapter position, which holds only while orders match
        // row positions; !! fails if that row is not bound.
        list.findViewHolderForAdapterPosition(preference.order)!!.itemView.performClick()
        // Lets the click's posted work, such as starting or stopping services, run before the
        // checks.
        idle()
        return preference
    }

    @Test
    fun lockSwitchStopsAndStartsTheWatchService() {
        shadowOf(app).clearStartedServices()
        // The lock starts on, so the first tap turns it off, the ads dim to 0.7 and the watch
        // service is stopped.
        val lockSwitch = tap("up_lock_screen_enabled")
        assertFalse(lockSwitch.isChecked)
        assertEquals(0.7f, ads().alpha)
        assertEquals(CheckForegroundAppService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // A second tap starts the watch service again.
        tap("up_lock_screen_enabled")
        assertEquals(CheckForegroundAppService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun patternBoxNeedsASavedPattern() {
        // With no saved pattern, the box stays unchecked and a Set up action is offered.
        val box = tap("up_pattern_enabled")
        assertFalse(box.isChecked)
        tapText(activity.window.decorView, "Set up")
        assertEquals(LockConfigurationActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        Hawk.put("key_pattern", "0124")
        // Saving a pattern and then delivering an OK result for the pattern request checks the
        // box.
        shown().onActivityResult(HomeFragment.patternRequestCode, Activity.RESULT_OK, null)
        assertTrue(box.isChecked)
    }

    @Test
    fun pictureBoxAsksForTheCamera() {
        // The box waits for the camera permission, so a permission request is started instead of
        // checking it.
        val box = tap("up_take_picture_enabled")
        assertFalse(box.isChecked)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
        assertEquals(listOf(Manifest.permission.CAMERA), request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
        // Granting through the result callback checks the box.
        shown().onRequestPermissionsResult(HomeFragment.cameraRequestCode, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(box.isChecked)
    }

    @Test
    fun bottomNavigationSwitchesTabsAndReusesHome() {
        assertTrue(shown() is HomeFragment)
        // Dimmed first, so the logs tab can be seen resetting the alpha to 1.0.
        ads().alpha = 0.7f
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavView_home_navigation)
        navigation.selectedItemId = R.id.navigationItem_logs
        idle()
        assertTrue(shown() is LogsFragment)
        assertEquals(1.0f, ads().alpha)
        navigation.selectedItemId = R.id.navigationItem_more
        idle()
        assertTrue(shown() is MoreAppsFragment)
        navigation.selectedItemId = R.id.navigationItem_home
        idle()
        assertTrue(shown() is HomeFragment)
    }

    @Test
    fun menuRatesAndShares() {
        // Both menu actions use the store page of this package.
        val store = "https://play.google.com/store/apps/details?id=" + app.packageName
        shadowOf(activity).clickMenuItem(R.id.menuItem_homeActivity_rate)
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)

        shadowOf(activity).clickMenuItem(R.id.menuItem_homeActivity_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the plain-text send intent as its EXTRA_INTENT.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertEquals(store, send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Try App Lock", send.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
