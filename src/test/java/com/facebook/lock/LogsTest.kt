/*
 * Checks the logs tab of the main screen. Access times stored through LockPreferences are listed
 * newest first as formatted dates. A row shows a picture only when a picture file exists for its
 * time. Clear empties both the stored log and the list, and then shows the empty text.
 */
package com.facebook.lock

import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.facebook.lock.activities.MainActivity
import com.facebook.lock.logs.LogsRepository
import com.facebook.lock.settings.LockPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.DateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LogsTest {
    /**
     * Times are epoch milliseconds kept as strings. The same string names the picture file and is
     * parsed with toLong to build the expected row text.
     */
    private val older = "1500000000000"
    private val newer = "1600000000000"

    @Test
    fun logsTabListsAttemptsNewestFirstWithPicturesAndClears() {
        LockPreferences.addAccessLog(older)
        LockPreferences.addAccessLog(newer)
        // An empty file is enough for the picture to count as present. Only the newer time gets
        // one, so the rows expect VISIBLE and then GONE.
        LogsRepository.pictureFile(RuntimeEnvironment.getApplication(), newer).writeBytes(ByteArray(0))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavView_home_navigation).selectedItemId = R.id.navigationItem_logs
        idle()

        val list = activity.findViewById<ListView>(R.id.lv__fr_logs__list)
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf(newer, older).map { DateFormat.getDateTimeInstance().format(Date(it.toLong())) },
                rows.map { it.findViewById<TextView>(R.id.tv__item_log__time).text.toString() })
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.iv__item_log__picture).visibility })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv__fr_logs__empty).visibility)

        tapText(activity.window.decorView, "Clear")
        assertEquals(emptyList<String>(), LockPreferences.getAccessLogs())
        assertEquals(0, list.adapter.count)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv__fr_logs__empty).visibility)
    }
}
