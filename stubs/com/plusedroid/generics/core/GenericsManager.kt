// Stand-in for the maker's generics library (its remote parts are not rebuilt).
package com.plusedroid.generics.core

import android.content.Context
import android.util.Log

class GenericsManager private constructor(private val context: Context) {
    fun initialize() {
        Log.i("GenericsManager", "initialized for ${context.packageName}")
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = GenericsManager(context.applicationContext)
    }
}
