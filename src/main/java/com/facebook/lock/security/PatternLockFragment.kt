/*
 * Connects the pattern library's grid to LockPinView's check; the grid is built anew with each
 * view, and only the finished-drawing callback acts.
 */
package com.facebook.lock.security

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.facebook.lock.R

/**
 * The pattern grid; each drawn pattern is checked against "key_pattern" and the grid is cleared.
 */
class PatternLockFragment : LockPinView("key_pattern") {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_pattern_security, container, false)
        val patternLockView = view.findViewById<PatternLockView>(R.id.view__layout_pattern_security__pattern_lock)
        patternLockView.addPatternLockListener(object : PatternLockViewListener {
            override fun onComplete(pattern: MutableList<PatternLockView.Dot>?) {
                // patternToString turns the dots into the string of cell numbers kept under
                // "key_pattern"; for example, drawing cells 0, 1, 2 and 4 gives "0124".
                check(PatternLockUtils.patternToString(patternLockView, pattern))
                // Cleared after both outcomes, so a denied drawing does not linger and the next
                // attempt starts on an empty grid.
                patternLockView.clearPattern()
            }

            // Start, progress and clear need no action; partial drawings are never checked.
            override fun onStarted() {}
            override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>?) {}
            override fun onCleared() {}
        })
        return view
    }
}
