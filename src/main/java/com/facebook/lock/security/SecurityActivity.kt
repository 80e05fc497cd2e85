/*
 * Shows the unlock screen. onCreate reads the target activity and title from intent extras, then
 * puts a pattern or PIN fragment into the container according to the stored preference. Results
 * arrive through the AccessResultCallback methods: a denial flashes the invalid color and shows a
 * toast, and a grant flashes the valid color, then opens the target and finishes.
 */
package com.facebook.lock.security

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.facebook.lock.R
import com.facebook.lock.activities.MainActivity
import com.facebook.lock.intro.FaceLockIntro
import com.facebook.lock.settings.LockPreferences

internal class SecurityActivity : AppCompatActivity(), AccessResultCallback {
    override fun onAccessDenied() {
        animateBackground(mRootView, colorRes = R.color.invalidAccess)
        Toast.makeText(this, getString(R.string.all__wrong_acess_data), Toast.LENGTH_SHORT).show()
    }

    override fun onAccessGranted() {
        animateBackground(mRootView,  colorRes = R.color.validAccess)
        // The 500 ms delay equals the reverse transition in animateBackground, so the flash
        // completes before the next screen opens.
        findViewById<View>(android.R.id.content).postDelayed({
            startActivity(Intent(this, nextActivity))
            finish()
        }, 500)
    }

    /**
     * Set in onCreate and defaults to MainActivity when the intent has no next_activity extra.
     */
    private var nextActivity : Class<*>? = null
    private var pinFragment : LockPinView? = null
    private lateinit var mAppTitle : String
    private lateinit var mRootView : View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity__security)
        nextActivity = (intent.getSerializableExtra("next_activity") as Class<*>?) ?: MainActivity::class.java
        mAppTitle = intent.getStringExtra("app_title") ?: getString(R.string.app_name)
        mRootView = findViewById(R.id.cl__activity_security__rootView)
        val title = findViewById(R.id.tv__fr_lock_configuration__main_text) as TextView
        val usePinBtn = findViewById(R.id.tv__pattern_lock__use_pin) as TextView
        title.text = mAppTitle
        // Read before the transaction below is committed, so on a first launch this is null.
        pinFragment = supportFragmentManager.findFragmentById(R.id.viewStub__frLockConfiguration_pinView) as LockPinView?

        val fragment = if (LockPreferences.isPatternEnabled()) {
            // In pattern mode a Use PIN option appears. Tapping it clears the pattern preference,
            // opens the intro flow and closes this screen.
            usePinBtn.visibility = View.VISIBLE
            usePinBtn.setOnClickListener {
                LockPreferences.setPatternEnabled(false)
                startActivity(Intent(this, FaceLockIntro::class.java))
                finish()
            }
            PatternLockFragment()
        }
        else PinLockFragment()
        // Fills the same container that pinFragment was looked up in above.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.viewStub__frLockConfiguration_pinView, fragment)
            .commit()


    }

    /**
     * Builds a two-layer TransitionDrawable, with the gradient as layer 0 and the color as layer
     * 1, and makes it the view's background.
     */
    private fun animateBackground(view: View, drawableRes : Int = R.drawable.bg__facebook_gradient, colorRes: Int) {
        val colorDrawable = ColorDrawable(ContextCompat.getColor(this, colorRes))
        val foregroundDrawable = ContextCompat.getDrawable(this, drawableRes)

        val transitionDrawable = TransitionDrawable(arrayOf(foregroundDrawable, colorDrawable))
        view.background = transitionDrawable
        // startTransition(0) jumps straight to the color layer. reverseTransition(500) then fades
        // back to the gradient over 500 ms, which gives a short color flash.
        transitionDrawable.startTransition(0)
        transitionDrawable.reverseTransition(500)
    }

    companion object
}
