/*
 * Reads and clears the attempt log kept in LockPreferences, which it initializes first, and names
 * each attempt's picture file. The log is sorted by numeric value, so "1000" comes before "900",
 * which plain string order would reverse.
 */
package com.facebook.lock.logs

import android.content.Context
import com.facebook.lock.settings.LockPreferences
import java.io.File

/**
 * The failed unlock attempts, each the time in milliseconds of the attempt, and the pictures
 * that CameraService took for them.
 */
class LogsRepository(context: Context) {

    init {
        LockPreferences.initialize(context)
    }

    /** Newest first. */
    fun getLogs() = LockPreferences.getAccessLogs().sortedByDescending { it.toLong() }

    fun clearLogs() = LockPreferences.clearAccessLogs()

    /**
     * pictureFile needs no instance, so CameraService and the list rows use it directly; for
     * example, log "42" maps to 42.jpg in the app's files directory.
     */
    companion object {
        /** Where CameraService saves the picture of the attempt made at that time. */
        fun pictureFile(context: Context, log: String) = File(context.filesDir, "$log.jpg")
    }
}
