/*
 * Shows a full-screen overlay window that asks for a PIN or pattern before a given package can be
 * used, and removes it when the input matches the stored value. prepareLayout must run first: it
 * inflates the overlay, finds its child views and wires the PIN and pattern listeners, which
 * showScreenLock and hideScreenLock then reuse. Both listeners compare input with values read from
 * Hawk and call onAccessGranted or onAccessDenied. A grant removes the overlay and, for packages
 * in the FacebookPackages list, stores the unlock time, while a denial flashes the background,
 * logs the time and may start CameraService. viewAdded keeps WindowManager add and remove calls
 * paired.
 */
package com.facebook.lock.security

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.ImageView
import android.widget.TextView
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.andrognito.pinlockview.IndicatorDots
import com.andrognito.pinlockview.PinLockListener
import com.andrognito.pinlockview.PinLockView
import com.bumptech.glide.Glide
import com.orhanobut.hawk.Hawk
import com.facebook.lock.R
import com.facebook.lock.services.CameraService
import com.facebook.lock.services.FacebookPackages
import com.facebook.lock.settings.LockPreferences
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber
import java.io.File

/**
 * Acts as its own key listener so Back can be trapped while the overlay has focus, and as the
 * AccessResultCallback the input listeners report to.
 */
class ScreenLockManager(private val context: Context) : View.OnKeyListener, AccessResultCallback {
    private var layoutParams: LayoutParams? = null
    private var lockView: View? = null
    private var appIcon: ImageView? = null
    private var titleText: TextView? = null
    private var pinView: View? = null
    private var patternView: View? = null
    private var usePinText: TextView? = null
    private var adView: AdView? = null
    private var rootView: View? = null
    /**
     * True only between addView and removeView, so repeated show or hide calls do not add the view
     * twice or remove a view that is not attached.
     */
    private var viewAdded = false
    /**
     * Counts showScreenLock calls; ads reload on every third one.
     */
    private var displayCount: Long = 0

    init {
        Timber.d("LockManager initialization")
    }

    private val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var enteredPin = ""
    private var enteredPattern = ""
    /**
     * Package currently behind the overlay; onAccessGranted checks it against FacebookPackages.
     */
    private var lockedPackage = ""

    override fun onAccessGranted() {
        hideScreenLock()
        if (FacebookPackages.getFacebookPackages().contains(lockedPackage)) {
            LockPreferences.setLastUnlockTime(System.currentTimeMillis())
        }
    }

    override fun onAccessDenied() {
        // The background jumps to the invalid-access colour, then fades back over 500 ms (see
        // setTransitionBackground).
        setTransitionBackground(rootView, colorRes = R.color.invalidAccess)
        val now = System.currentTimeMillis()
        // The same millisecond value is both the log entry and the "file_name" extra given to
        // CameraService.
        LockPreferences.addAccessLog(now.toString())
        if (LockPreferences.isTakePictureEnabled()) {
            Timber.d("Taking picture...")
            val cameraServiceIntent = Intent(context, CameraService::class.java)
            cameraServiceIntent.putExtra("file_name", now)
            context.startService(cameraServiceIntent)
        }
    }

    /**
     * Returns true for every key, so no key event passes on from the overlay. Only Back on
     * ACTION_DOWN acts, and it goes to the home screen instead of dismissing the lock, so the
     * matching ACTION_UP does nothing.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    goHome()
                }
            }
            else -> {
            }
        }
        return true
    }

    // securityType: 0 shows the PIN pad, 1 the pattern, anything else follows the saved preference
    fun showScreenLock(context: Context, packageName: String, securityType: Int = -1) {
        Timber.d("showScreenLock for $packageName")

        // Incremented before the modulo check below, so ads reload on the 3rd, 6th, 9th call and
        // so on.
        displayCount++
        resetInputs()
        lockedPackage = packageName

        // getApplicationInfo throws NameNotFoundException for a package that is not installed, and
        // nothing here catches it.
        val applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
        titleText?.text = context.packageManager.getApplicationLabel(applicationInfo)

        // Example: with the default -1 and pattern enabled in LockPreferences, the pattern layout
        // and its "use PIN" link are shown.
        when (securityType) {
            0 -> showPinLayout()
            1 -> showPatternLayout()
            else -> {
                if (LockPreferences.isPatternEnabled()) {
                    showPatternLayout()
                } else {
                    showPinLayout()
                }
            }
        }

        Glide.with(context)
                .load(Uri.parse("android.resource://" + applicationInfo.packageName
                        + File.separator + applicationInfo.icon))
                .into(appIcon)

        if (displayCount % 3 == 0L) {
            Timber.i("Reloading ads")
            adView?.loadAd(AdRequest.Builder().build())
        }

        // If the overlay is already showing, only the title, input layout and icon change; the
        // view is not added again.
        if (!viewAdded) {
            Timber.d("Showing view...")
            windowManager.addView(lockView, layoutParams)
            viewAdded = true
            adView?.resume()
        }
    }

    private fun showPinLayout() {
        pinView?.visibility = View.VISIBLE
        patternView?.visibility = View.GONE
        usePinText?.visibility = View.GONE
    }

    private fun showPatternLayout() {
        pinView?.visibility = View.GONE
        patternView?.visibility = View.VISIBLE
        // Only the pattern layout offers the link to switch to the PIN pad.
        usePinText?.visibility = View.VISIBLE
    }

    /**
     * Runs on each show and on switching to PIN, so input from an earlier attempt does not carry
     * over.
     */
    private fun resetInputs() {
        enteredPin = ""
        enteredPattern = ""
    }

    fun hideScreenLock() {
        removeLockView()
    }

    /**
     * Does nothing if the overlay is not attached; the ad is paused whenever the view is removed
     * and resumed when it is added.
     */
    private fun removeLockView() {
        if (viewAdded) {
            Timber.d("removing view...")
            windowManager.removeView(lockView)
            viewAdded = false
            adView?.pause()
        }
    }

    private fun goHome() {
        // FLAG_ACTIVITY_NEW_TASK is required because the stored context is not known to be an
        // Activity.
        val intent = Intent("android.intent.action.MAIN")
        intent.addCategory("android.intent.category.HOME")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun prepareLayout() {
        Timber.d("prepareLayout()")

        // TYPE_SYSTEM_ERROR places the window above other apps. FLAG_NOT_FOCUSABLE is not set, so
        // the overlay can take key focus, which onKey depends on.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                LayoutParams.TYPE_SYSTEM_ERROR, (LayoutParams.FLAG_NOT_TOUCH_MODAL
                or LayoutParams.FLAG_LAYOUT_IN_SCREEN or LayoutParams.FLAG_FULLSCREEN
                or LayoutParams.FLAG_ALT_FOCUSABLE_IM or LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH), PixelFormat.TRANSLUCENT)
        layoutParams?.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Inflated with no parent because the view is attached directly through WindowManager.
        lockView = LayoutInflater.from(context).inflate(R.layout.overlay__lock_screen, null)
        lockView?.setOnKeyListener(this)
        // Without focus the overlay would never receive Back presses in onKey.
        lockView?.isFocusable = true
        lockView?.isFocusableInTouchMode = true

        rootView = lockView?.findViewById(R.id.cl__activity_security__rootView)
        val backgroundView = lockView?.findViewById<View>(R.id.iv__background) as ImageView
        appIcon = lockView?.findViewById<View>(R.id.iv__activity_security__app_icon) as ImageView
        titleText = lockView?.findViewById<View>(R.id.tv__fr_lock_configuration__main_text) as TextView
        // These two containers are what showPinLayout and showPatternLayout switch between.
        pinView = lockView?.findViewById(R.id.viewStub__frLockConfiguration_pinView)
        patternView = lockView?.findViewById(R.id.viewStub__frLockConfiguration_patternView)
        usePinText = lockView?.findViewById<TextView>(R.id.tv__pattern_lock__use_pin)
        val pinLockView = lockView?.findViewById<PinLockView>(R.id.view__layout_pin_security__pin_lock)
        val mIndicatorDots = lockView?.findViewById<IndicatorDots>(R.id.view__layout_pin_security__indicator_dots)
        val mPatternLockView = lockView?.findViewById<PatternLockView>(R.id.view__layout_pattern_security__pattern_lock)

        // adView stays null unless the remote flag is on, and every later adView call is written
        // with ?. so it is skipped.
        if (FirebaseRemoteConfig.getInstance().getBoolean("ads_enabled")) {
            adView = lockView?.findViewById(R.id.ad_view)
            adView?.loadAd(AdRequest.Builder().build())
        }

        pinLockView?.attachIndicatorDots(mIndicatorDots)
        pinLockView?.setPinLockListener(object : PinLockListener {
            override fun onComplete(pin: String?) {
                // A null pin becomes "". If no PIN is stored, Hawk.get yields null, which never
                // equals a String, so the attempt is denied.
                enteredPin = pin ?: ""
                if (Hawk.get<String>("key_pin") == enteredPin) {
                    onAccessGranted()
                } else {
                    onAccessDenied()
                }
                // Clears the dots after every attempt, whether it matched or not.
                pinLockView!!.resetPinLockView()
            }

            override fun onEmpty() {}
            override fun onPinChange(pinLength: Int, intermediatePin: String?) {}
        })

        // The listener exists only if the pattern view was found; let binds it as non-null for the
        // closures below.
        val patternCallback = mPatternLockView?.let { view ->
            object : PatternLockViewListener {
                override fun onStarted() {}
                override fun onProgress(progressPattern: List<PatternLockView.Dot?>?) {}

                override fun onComplete(pattern: List<PatternLockView.Dot?>?) {
                    // The dots are turned into a string so they can be compared with the stored
                    // "key_pattern" value.
                    enteredPattern = PatternLockUtils.patternToString(view, pattern)
                    if (enteredPattern == Hawk.get<String>("key_pattern")) {
                        view.viewMode = PatternLockView.PatternViewMode.CORRECT
                        onAccessGranted()
                    } else {
                        view.viewMode = PatternLockView.PatternViewMode.WRONG
                        onAccessDenied()
                    }
                    // Clearing is delayed 150 ms so the CORRECT or WRONG colouring is visible for
                    // a moment.
                    Handler(Looper.getMainLooper()).postDelayed({ view.clearPattern() }, 150)
                }

                // Also runs after the delayed clearPattern, emptying the stored input.
                override fun onCleared() {
                    enteredPattern = ""
                }
            }
        }
        if (patternCallback != null) {
            mPatternLockView?.addPatternLockListener(patternCallback)
        }

        usePinText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Does the same as showPinLayout, plus clearing any pattern input.
                resetInputs()
                usePinText?.visibility = View.GONE
                pinView?.visibility = View.VISIBLE
                patternView?.visibility = View.GONE
            }
        })

        backgroundView.setImageDrawable(VectorDrawableCompat.create(context.resources, R.drawable.all__lock, null))
    }

    /**
     * lockView is cleared, so prepareLayout has to run again before the next showScreenLock.
     */
    fun destroyLayout() {
        Timber.d("Destroying layout")
        removeLockView()
        lockView = null
        rootView = null
        adView?.destroy()
    }

    /**
     * Layer 0 is the gradient and layer 1 the colour. startTransition(0) jumps to the colour at
     * once, and reverseTransition(500) fades back to the gradient over 500 ms.
     */
    private fun setTransitionBackground(view: View?, drawableRes: Int = R.drawable.bg__facebook_gradient, colorRes: Int) {
        val colorDrawable = ColorDrawable(ContextCompat.getColor(context, colorRes))
        val transitionDrawable = TransitionDrawable(arrayOf(ContextCompat.getDrawable(context, drawableRes), colorDrawable))
        view?.background = transitionDrawable
        transitionDrawable.startTransition(0)
        transitionDrawable.reverseTransition(500)
    }

}
