/*
 * Shows the lock settings as a preference screen and makes each toggle take effect or roll back.
 * Any click first dims the host's ads to 0.7. The lock-screen switch then starts or stops
 * CheckForegroundAppService. The pattern and picture boxes are forced back off until a pattern is
 * stored or camera access is granted, and they are ticked again only when onActivityResult or
 * onRequestPermissionsResult confirms it. A presenter arrives through deliverResult and is
 * notified on onStart and onStop.
 */
package com.facebook.lock.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v14.preference.PreferenceFragment
import android.support.v7.preference.CheckBoxPreference
import android.support.v7.preference.Preference
import android.support.v7.preference.SwitchPreferenceCompat
import com.facebook.lock.R
import com.facebook.lock.activities.AdsActivity
import com.facebook.lock.security.LockConfigurationActivity
import com.facebook.lock.services.CheckForegroundAppService
import com.facebook.lock.settings.LockPreferences
import com.facebook.lock.settings.PermissionChecker
import util.log.Logger

internal class HomeFragment : PreferenceFragment(), HomeContract.View {
    /**
     * Stays null if no presenter was attached; the safe calls in onStart and onStop then do
     * nothing.
     */
    private var presenter: HomeContract.Presenter? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The keys in this XML must match the literal keys handled in onPreferenceTreeClick.
        addPreferencesFromResource(R.xml.flocker__home_preferences)
    }


    override fun deliverResult(presenter: HomeContract.Presenter?) {
        this.presenter = presenter
    }


    override fun onPreferenceTreeClick(preference: Preference?): Boolean {

        // With a null preference this logs the text "null" rather than failing.
        Logger.i("Preference clicked : %s", preference?.title.toString())
        (activity as AdsActivity).setAdsOpacity(0.7)

        // A null preference or an unknown key falls to the else branch.
        when (preference?.key) {
            "up_lock_screen_enabled" -> {
                // The switch's checked state picks the action: checked starts the service,
                // otherwise the same intent stops it.
                if ((preference as SwitchPreferenceCompat).isChecked) {
                    Logger.i("Start check foreground apps service")
                    activity.startService(Intent(activity, CheckForegroundAppService::class.java))
                } else {
                    Logger.i("Stop check foreground apps service")
                    activity.stopService(Intent(activity, CheckForegroundAppService::class.java))
                }
                return false
            }
            "up_pattern_enabled" -> {
                // Without a stored pattern the box is unticked again. The Snackbar action starts
                // setup through the fragment itself, so the result with patternRequestCode comes
                // back to this fragment's onActivityResult.
                if (!LockPreferences.isPatternSet()) {
                    (preference as CheckBoxPreference).setChecked(false)
                    Snackbar
                        .make(view, getString(R.string.pattern_setup_before), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.pattern_setup)) { _ ->
                            this@HomeFragment
                                .startActivityForResult(
                                    Intent(activity, LockConfigurationActivity::class.java),
                                    patternRequestCode
                                )
                        }
                        .show()
                }
                return true
            }
            "up_take_picture_enabled" -> {
                // Without camera permission the box is unticked. Only on API 23 and above is the
                // runtime permission requested, because requestPermissions exists only from there.
                // On older versions the box simply stays off.
                if (!PermissionChecker.hasCameraPermission(activity)) {
                    (preference as CheckBoxPreference).setChecked(false)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), cameraRequestCode)

                    }
                }
                return true
            }
            else -> return false
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The box is re-ticked only when the request code matches, the result is OK and a pattern
        // is now stored. A cancelled or failed setup leaves it off.
        if (requestCode == patternRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (LockPreferences.isPatternSet()) {
                    (findPreference("up_pattern_enabled") as CheckBoxPreference).setChecked(true)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == cameraRequestCode) {
            // grantResults can be empty if the request was interrupted. Only one permission was
            // asked for, so index 0 is the camera.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                (findPreference("up_take_picture_enabled") as CheckBoxPreference).setChecked(true)
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        Logger.d("onAttach")
    }


    /**
     * onStart and onStop map to the presenter's onSuccess and onFailure.
     */
    override fun onStart() {
        super.onStart()
        Logger.d("onStart")
        presenter?.onSuccess()
    }

    override fun onResume() {
        super.onResume()
        Logger.d("Resume")

    }

    override fun onPause() {
        super.onPause()
        Logger.d("onPause")
    }


    override fun onStop() {
        super.onStop()
        Logger.d("onStop")
        presenter?.onFailure()
    }

    override fun onDetach() {
        super.onDetach()
        Logger.d("onDetach")
    }

    companion object {

        /**
         * MainActivity uses this tag to find an existing instance before creating one.
         */
        private var TAG = "HOME_FRAGMENT"
        val fragmentTag: String
            get() {
                return TAG
            }
        /**
         * The two request codes differ, so camera and pattern results cannot be confused.
         */
        private var CAMERA_REQUEST_CODE = 4321
        val cameraRequestCode
            get() = CAMERA_REQUEST_CODE

        private var PATTERN_REQUEST_CODE = 5645
        val patternRequestCode
            get() = PATTERN_REQUEST_CODE
    }
}
