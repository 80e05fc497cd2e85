/*
 * Provides a process-wide store for lock settings backed by two stores. PIN and pattern presence
 * live in Hawk, while toggles, access logs and timing live in the default SharedPreferences.
 * initialize must run before any SharedPreferences-backed call, or the lateinit fields throw. It
 * returns the object for chaining.
 */
package com.facebook.lock.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.orhanobut.hawk.Hawk

@SuppressLint("StaticFieldLeak")
object LockPreferences {
    private const val KEY_ACCESS_LOGS = "key_access_logs"
    private const val KEY_PIN = "key_pin"
    private const val KEY_PATTERN = "key_pattern"
    private const val UP_LOCK_SCREEN_ENABLED = "up_lock_screen_enabled"
    private const val UP_PATTERN_ENABLED = "up_pattern_enabled"
    private const val UP_BLOCK_SETTINGS_ENABLED = "up_block_settings_enabled"
    private const val UP_TAKE_PICTURE_ENABLED = "up_take_picture_enabled"
    private const val UP_TIME_BETWEEN_LOCKS = "up_time_between_locks"
    private const val KEY_LAST_UNLOCK_TIME = "key_last_unlock_time"
    private lateinit var mContext: Context
    lateinit private var mPreferences: SharedPreferences


    fun initialize(context: Context): LockPreferences {
        // Only the application context is kept in this static field, so no activity is held; that
        // is why the lint warning is suppressed.
        mContext = context.applicationContext
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        return this
    }

    /**
     * Checks only that a key exists, not what value it holds.
     */
    fun isPinSet() = Hawk.contains(KEY_PIN)
    /**
     * The lock screen defaults to on, while pattern, settings blocking and picture taking default
     * to off.
     */
    fun isLockScreenEnabled() = mPreferences.getBoolean(UP_LOCK_SCREEN_ENABLED, true)
    fun isPatternEnabled() = mPreferences.getBoolean(UP_PATTERN_ENABLED, false)
    fun setPatternEnabled(enabled: Boolean) {
        mPreferences.edit().putBoolean(UP_PATTERN_ENABLED, enabled).apply()
    }

    fun isPatternSet() = Hawk.contains(KEY_PATTERN)
    fun isBlockSettingsEnabled() = mPreferences.getBoolean(UP_BLOCK_SETTINGS_ENABLED, false)
    fun isTakePictureEnabled() = mPreferences.getBoolean(UP_TAKE_PICTURE_ENABLED, false)
    fun addAccessLog(stringTimeMilis: String) {
        val logs = mPreferences.getStringSet(KEY_ACCESS_LOGS, HashSet<String>())
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back. The same timestamp string added twice is stored once.
        val newSet = HashSet<String>(logs)
        newSet.add(stringTimeMilis)
        mPreferences.edit().putStringSet(KEY_ACCESS_LOGS, newSet).apply()
    }

    /**
     * Entries come from a set, so the list order is unspecified.
     */
    fun getAccessLogs() = mPreferences.getStringSet(KEY_ACCESS_LOGS, HashSet<String>()).toList()

    fun clearAccessLogs() {
        mPreferences.edit().remove(KEY_ACCESS_LOGS).apply()
    }

    /**
     * 0 means no unlock has been recorded yet.
     */
    fun getLastUnlockTime() = mPreferences.getLong(KEY_LAST_UNLOCK_TIME, 0L)
    fun setLastUnlockTime(currentTimeMillis: Long) {
        mPreferences.edit().putLong(KEY_LAST_UNLOCK_TIME, currentTimeMillis).apply()
    }

    fun getTimeBetweenLocks() = mPreferences.getInt(UP_TIME_BETWEEN_LOCKS, 30)
}
