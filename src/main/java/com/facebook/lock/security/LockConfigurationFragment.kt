/*
 * Walks the user through setting a lock secret: the PIN or pattern is entered once, then entered
 * again to confirm. The lock type comes from the fragment arguments, and only the matching input
 * view is inflated. Both input listeners share the fragment's pinInput and isFirstEntry fields. A
 * matching second entry is saved in Hawk and the success screen is shown. A mismatch offers a
 * Restart action, which clears that shared state.
 */
package com.facebook.lock.security

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.andrognito.pinlockview.IndicatorDots
import com.andrognito.pinlockview.PinLockListener
import com.andrognito.pinlockview.PinLockView
import com.orhanobut.hawk.Hawk
import com.facebook.lock.R

open class LockConfigurationFragment : Fragment() {

    private lateinit var titleText: TextView
    private lateinit var checkIcon: ImageView

    private var indicatorDots: IndicatorDots? = null
    private var pinLockView: PinLockView? = null
    private var patternLockView: PatternLockView? = null

    // first PIN or pattern entered, compared against the confirmation entry
    private var pinInput: String = ""
    private var isFirstEntry: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment__lock_configuration, container, false)
        titleText = view.findViewById(R.id.tv__fr_lock_configuration__main_text) as TextView
        checkIcon = view.findViewById(R.id.iv__fr_lock_configuration__check) as ImageView
        val args = arguments
        // Missing arguments fall back to the PIN layout. Only one ViewStub is inflated, so the
        // lookups below leave the other type's views null, and the null-safe calls skip them.
        if (args == null || LockType.PIN == args.getSerializable("lock_type") as LockType) {
            titleText.text = getString(R.string.fr_pinlock_setup__enter_your_pin)
            (view.findViewById(R.id.viewStub__frLockConfiguration_pinView) as ViewStub).inflate()
        } else {
            titleText.text = getString(R.string.fr_patternlock_setup__draw_your_pattern)
            (view.findViewById(R.id.viewStub__frLockConfiguration_patternView) as ViewStub).inflate()
        }
        indicatorDots = view.findViewById(R.id.view__layout_pin_security__indicator_dots)
        pinLockView = view.findViewById(R.id.view__layout_pin_security__pin_lock)
        patternLockView = view.findViewById(R.id.view__layout_pattern_security__pattern_lock)

        // The listener gets both the view and this fragment, so it can read and write the shared
        // confirmation fields.
        pinLockView?.let {
            it.attachIndicatorDots(indicatorDots)
            it.setPinLockListener(PinPadListener(it, this))
        }

        patternLockView?.let {
            it.addPatternLockListener(PatternListener(it, this))
        }
        return view
    }

    /**
     * Hides every input view, then bounces the check icon. When finishAfter is set, the host
     * activity gets RESULT_OK and finishes once the bounce ends. Only the pattern path passes
     * true, so a saved PIN leaves the activity open.
     */
    private fun showSuccess(titleRes: Int, finishAfter: Boolean = false) {
        val animation = AnimationUtils.loadAnimation(activity, R.anim.bounce)

        this.pinLockView?.visibility = View.INVISIBLE
        this.indicatorDots?.visibility = View.INVISIBLE
        this.patternLockView?.visibility = View.INVISIBLE
        this.titleText.text = getString(titleRes)
        this.checkIcon.visibility = View.VISIBLE
        this.checkIcon.startAnimation(animation)
        if (finishAfter) {
            // The listener is attached after startAnimation, so only the end callback matters
            // here.
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })
        }
    }

    /**
     * Brings the flow back to a first entry. The Restart action on the mismatch snackbar calls
     * this, because a wrong confirmation alone leaves pinInput and isFirstEntry as they were.
     */
    private fun resetState(titleRes: Int) {
        this.pinInput = ""
        this.isFirstEntry = true

        this.pinLockView?.resetPinLockView()
        this.patternLockView?.clearPattern()

        this.titleText.text = getString(titleRes)
    }

    /*******************************************************************************************************
     * inner classes
     */
    companion object {

        /**
         * Stores the type under "lock_type", the key onCreateView reads to pick the layout.
         */
        internal fun newInstance(type: LockType): LockConfigurationFragment {
            val fragment = LockConfigurationFragment()
            val arguments = Bundle()
            arguments.putSerializable("lock_type", type)
            fragment.arguments = arguments
            return fragment
        }
    }

    class PinPadListener(private val pinLockView: PinLockView, private val fragment: LockConfigurationFragment) : PinLockListener {

        override fun onEmpty() {

        }

        override fun onPinChange(pinLength: Int, intermediatePin: String?) {
        }

        /**
         * Example: entering "1234" first stores it, clears the pad and asks for confirmation.
         * Entering "1234" again then saves it under "key_pin". Entering "1235" instead shows the
         * snackbar, and later tries are still compared against "1234" until Restart is tapped. The
         * equality check runs before isFirstEntry is looked at.
         */
        override fun onComplete(pin: String?) {
            if (fragment.pinInput == pin) {
                Hawk.put("key_pin", fragment.pinInput)
                fragment.showSuccess(R.string.fr_pinlock_setup__pin_saved)
            } else if (fragment.isFirstEntry) {
                fragment.pinInput = pin ?: ""
                fragment.isFirstEntry = false
                // The pad is cleared right away so the confirmation starts from empty dots.
                pinLockView.resetPinLockView()
                fragment.titleText.text = fragment.getString(R.string.fr_pinlock_setup__confirm_your_pin)
            } else {
                Snackbar.make(pinLockView, R.string.fr_pinlock_setup__pin_not_match, Snackbar.LENGTH_LONG)
                        .setAction(R.string.fr_pinlock_setup_snackbar__action_restart, View.OnClickListener {
                            fragment.resetState(R.string.fr_pinlock_setup__enter_your_pin)
                        }).show()
            }
        }
    }

    class PatternListener(private val patternLockView: PatternLockView, private val fragment: LockConfigurationFragment) : PatternLockViewListener {
        override fun onProgress(pattern: MutableList<PatternLockView.Dot>?) {
        }

        override fun onComplete(pattern: MutableList<PatternLockView.Dot>?) {
            // The dots are turned into a string with PatternLockUtils, so the same string
            // comparison used for PINs works here. The result is stored under "key_pattern".
            if (fragment.pinInput == PatternLockUtils.patternToString(patternLockView, pattern)) {
                Hawk.put("key_pattern", fragment.pinInput)
                patternLockView.viewMode = PatternLockView.PatternViewMode.CORRECT
                // The 500 ms delay keeps the pattern drawn in CORRECT mode visible before the
                // success screen replaces it and the activity finishes.
                patternLockView.postDelayed({
                    fragment.showSuccess(R.string.fr_patternlock_setup__pattern_saved, finishAfter = true)
                }, 500)
            } else if (fragment.isFirstEntry) {
                fragment.pinInput = PatternLockUtils.patternToString(patternLockView, pattern) ?: ""
                fragment.isFirstEntry = false
                // The first pattern stays on screen for 500 ms before it is cleared and the title
                // asks for confirmation.
                patternLockView.postDelayed({
                    patternLockView.clearPattern()
                    fragment.titleText.text = fragment.getString(R.string.fr_patternlock_setup__confirm_your_pattern)
                }, 500)
            } else {
                // WRONG mode stays on the drawn pattern while the snackbar offers a restart.
                // Restart clears the pattern and resets the shared state.
                patternLockView.viewMode = PatternLockView.PatternViewMode.WRONG
                Snackbar.make(patternLockView, R.string.fr_pinlock_setup__pin_not_match, Snackbar.LENGTH_LONG)
                        .setAction(R.string.fr_pinlock_setup_snackbar__action_restart, View.OnClickListener {
                            fragment.resetState(R.string.fr_patternlock_setup__draw_your_pattern)
                        }).show()
            }
        }

        override fun onStarted() {
        }

        override fun onCleared() {
        }
    }
}
