// Stand-in for the maker's safeguard library's settings.
package com.plusedroid.safeguard

import android.content.Context
import android.util.Log

/**
 * Initialize only writes a log line here.
 */
class SafeguardSettings private constructor() {
    fun initialize(context: Context) {
        Log.i("Safeguard", "initialized for ${context.packageName}")
    }

    companion object {
        private val instance = SafeguardSettings()

        @JvmStatic
        fun getInstance() = instance
    }
}
