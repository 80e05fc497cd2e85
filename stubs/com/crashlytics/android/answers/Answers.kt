// Stand-in for Answers (analytics service, not rebuilt): each event is written to the Android log
// under the tag "Answers". Called members only.
package com.crashlytics.android.answers

import android.util.Log

class Answers private constructor() {
    fun logCustom(event: CustomEvent) {
        Log.i("Answers", event.toString())
    }

    companion object {
        private val instance = Answers()

        @JvmStatic
        fun getInstance() = instance
    }
}
