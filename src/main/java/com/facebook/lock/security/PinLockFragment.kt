/*
 * Connects the PIN pad library to LockPinView's check, with indicator dots from the same layout
 * showing how many digits are typed.
 */
package com.facebook.lock.security

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.andrognito.pinlockview.IndicatorDots
import com.andrognito.pinlockview.PinLockListener
import com.andrognito.pinlockview.PinLockView
import com.facebook.lock.R

/**
 * The PIN pad; each complete PIN is checked against "key_pin" and the pad is cleared.
 */
class PinLockFragment : LockPinView("key_pin") {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_pin_security, container, false)
        val pinLockView = view.findViewById<PinLockView>(R.id.view__layout_pin_security__pin_lock)
        pinLockView.attachIndicatorDots(view.findViewById<IndicatorDots>(R.id.view__layout_pin_security__indicator_dots))
        pinLockView.setPinLockListener(object : PinLockListener {
            // Reached only when the pad holds a full PIN, so partial input never goes to check.
            override fun onComplete(pin: String?) {
                check(pin)
                // Reset after either result, so a denied PIN is wiped and the next attempt starts
                // with no digits.
                pinLockView.resetPinLockView()
            }

            // Emptying the pad and single-digit changes need no action.
            override fun onEmpty() {}
            override fun onPinChange(pinLength: Int, intermediatePin: String?) {}
        })
        return view
    }
}
