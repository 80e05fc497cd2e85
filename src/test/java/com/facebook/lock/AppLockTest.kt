/*
 * Runs the lock flow end to end under Robolectric. It creates the watch service, brings apps to
 * the front with fake usage events, and drives the overlay added to the window manager with a back
 * key, PIN taps or a drawn pattern. Assertions read the overlays, started services and activities,
 * LockPreferences and the picture files. Each test starts with the saved PIN "1357", an installed
 * guarded app and an empty started-services queue.
 */
package com.facebook.lock

import android.Manifest
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.hardware.Camera
import android.view.KeyEvent
import android.view.View
import android.view.WindowManagerImpl
import android.widget.TextView
import com.facebook.lock.logs.LogsRepository
import com.facebook.lock.services.CameraService
import com.facebook.lock.services.CheckForegroundAppService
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class AppLockTest {
    private val app = RuntimeEnvironment.getApplication()
    private val guarded = "com.facebook.katana"

    @Before
    fun installGuardedApp() {
        // The PIN that typed input is checked against through the "key_pin" Hawk key.
        Hawk.put("key_pin", "1357")
        // Installed with a label so the lock screen can show the guarded app's name, which the
        // first test reads.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = guarded
            applicationInfo = ApplicationInfo().apply {
                packageName = guarded
                nonLocalizedLabel = "Facebook"
            }
        })
        // After this, nextStartedService sees only services that the test itself causes to start.
        shadowOf(app).clearStartedServices()
    }

    /**
     * create() runs onCreate, which posts the first poll; the looper runs it at the next idle.
     */
    private fun startWatch() = Robolectric.buildService(CheckForegroundAppService::class.java).create().get()

    private fun bringToFront(packageName: String) {
        // Stamped 1 ms in the past, so the event falls inside the service's query window ending
        // now.
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
                .addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND)
        // 500 ms covers one POLL_INTERVAL_MS, so at least one check runs and sees the new event.
        idle(500)
    }

    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(
            app.getSystemService(Context.WINDOW_SERVICE) as WindowManagerImpl).views

    /**
     * Fails unless exactly one overlay is present.
     */
    private fun lockScreen() = overlays().single()

    @Test
    fun guardedAppInFrontGetsTheLockScreenAndOthersTakeItAway() {
        startWatch()
        bringToFront("com.example.notes")
        // An unguarded app brings no overlay.
        assertTrue(overlays().isEmpty())
        bringToFront(guarded)
        assertEquals("Facebook", lockScreen().findViewById<TextView>(R.id.tv__fr_lock_configuration__main_text).text.toString())
        // Back on the overlay sends the user to the home screen.
        lockScreen().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        // Another app coming to the front removes the overlay.
        bringToFront("com.example.notes")
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun patternIsAskedWhenEnabled() {
        Hawk.put("key_pattern", "0124")
        LockPreferences.setPatternEnabled(true)
        startWatch()
        bringToFront(guarded)
        // With the pattern on, the PIN stub stays hidden and a way back to the PIN is shown.
        assertEquals(View.GONE, lockScreen().findViewById<View>(R.id.viewStub__frLockConfiguration_pinView).visibility)
        assertEquals(View.VISIBLE, lockScreen().findViewById<View>(R.id.tv__pattern_lock__use_pin).visibility)
        // The same cells as the saved "0124" unlock and remove the overlay.
        drawPattern(lockScreen(), "0124")
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun noLockWithinTheTimeBetweenLocks() {
        // An unlock at this instant makes secondsSinceUnlock 0, so the guarded app gets no lock.
        LockPreferences.setLastUnlockTime(System.currentTimeMillis())
        startWatch()
        bringToFront(guarded)
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun rightPinUnlocksAndStoresTheTime() {
        startWatch()
        bringToFront(guarded)
        typePin(lockScreen(), "1357")
        assertTrue(overlays().isEmpty())
        // The unlock time is stored only on success; the next test reads 0 after a wrong PIN.
        assertTrue(LockPreferences.getLastUnlockTime() > 0)
    }

    @Test
    fun wrongPinLogsTheAttemptAndTakesAPictureOnlyWhenEnabled() {
        startWatch()
        bringToFront(guarded)
        // The overlay stays after a denial, so the second typePin below uses it again.
        typePin(lockScreen(), "1358")
        assertEquals(1, LockPreferences.getAccessLogs().size)
        // Pictures are off by default, so no CameraService is started.
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(0L, LockPreferences.getLastUnlockTime())

        // Writes the settings key directly, with commit so the value holds before the next PIN.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("up_take_picture_enabled", true).commit()
        typePin(lockScreen(), "1359")
        // The camera start carries the attempt time, which must match an entry in the attempt log.
        val camera = shadowOf(app).nextStartedService
        assertEquals(CameraService::class.java.name, camera.component!!.className)
        assertTrue(LockPreferences.getAccessLogs().contains(camera.getLongExtra("file_name", 0).toString()))
    }

    @Test
    fun cameraServiceSavesThePictureUnderTheAttemptsTime() {
        // Gives the shadow a front camera at id 0, so in the first run only the permission is
        // missing.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val intent = Intent(app, CameraService::class.java).putExtra("file_name", 42L)
        Robolectric.buildService(CameraService::class.java, intent).create().startCommand(0, 1)
        assertFalse(LogsRepository.pictureFile(app, "42").exists())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Robolectric.buildService(CameraService::class.java, intent).create().startCommand(0, 1)
        // The file exists right after startCommand, so the picture callback has run within it
        // here.
        assertTrue(LogsRepository.pictureFile(app, "42").exists())
    }

    /** Delivers BOOT_COMPLETED to the receivers that the manifest registers for it. */
    private fun boot() {
        // Limiting the query to this package and asserting one match keeps the test independent of
        // the receiver's class name.
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName)
        val receivers = app.packageManager.queryBroadcastReceivers(boot, 0)
        assertEquals(1, receivers.size)
        (Class.forName(receivers[0].activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, boot)
    }

    @Test
    fun bootStartsTheWatchOnlyWhenTheLockIsOn() {
        boot()
        assertEquals(CheckForegroundAppService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // nextStartedService took the first start, so this check sees only what the second boot
        // does once the lock is switched off.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("up_lock_screen_enabled", false).commit()
        boot()
        assertNull(shadowOf(app).nextStartedService)
    }
}
