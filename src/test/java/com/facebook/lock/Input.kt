/*
 * Small helpers that the Robolectric tests share to advance the main looper and to feed taps and
 * touches into the lock and setup views.
 */
package com.facebook.lock

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.pinlockview.PinLockView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper's work due within that time. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Taps the PIN pad's keys under root, one a digit. */
fun typePin(root: View, pin: String) {
    val pad = root.findViewById<PinLockView>(R.id.view__layout_pin_security__pin_lock)
    for (digit in pin) {
        val keys = ArrayList<View>()
        // findViewsWithText matches any view whose text contains the digit, and single() fails
        // unless exactly one key does, so pin must hold digits only.
        pad.findViewsWithText(keys, digit.toString(), View.FIND_VIEWS_WITH_TEXT)
        keys.single().performClick()
    }
}

/** Draws a finger over the pattern grid under root through the cells given as digits 0-8. */
fun drawPattern(root: View, cells: String) {
    val grid = root.findViewById<PatternLockView>(R.id.view__layout_pattern_security__pattern_lock)
    // A grid that is not laid out has no size; 300 by 300 makes each cell 100 px.
    if (grid.width == 0) grid.layout(0, 0, 300, 300)
    val time = SystemClock.uptimeMillis()
    // Cell n is touched at the centre of column n % 3 and row n / 3; for example, cell '5' on a
    // 300 px grid gives x = 2.5 * 300 / 3 = 250 and y = 1.5 * 300 / 3 = 150.
    fun touch(action: Int, cell: Char) = grid.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
            ((cell - '0') % 3 + 0.5f) * grid.width / 3, ((cell - '0') / 3 + 0.5f) * grid.height / 3, 0))
    // Touches down on the first cell and moves over the rest, then lifts on the last cell below.
    cells.forEachIndexed { i, cell -> touch(if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, cell) }
    touch(MotionEvent.ACTION_UP, cells.last())
}

/** Taps the visible view under root that shows this text, e.g. a snackbar's action. */
fun tapText(root: View, text: String) {
    val views = ArrayList<View>()
    root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
    // findViewsWithText also matches partial, case-insensitive text, so only a shown view with
    // exactly this text is accepted.
    views.single { it.isShown && (it as TextView).text.toString() == text }.performClick()
}

/** The colour that the background of the view flashes. */
fun flashColor(view: View) = ((view.background as TransitionDrawable).getDrawable(1) as ColorDrawable).color
