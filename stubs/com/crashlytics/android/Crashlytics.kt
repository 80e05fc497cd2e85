// Stand-in for Crashlytics (crash reports, a sign-in bound service that is not rebuilt): what it
// would send is written to the Android log under the tag "Crashlytics". Called members only.
package com.crashlytics.android

import android.util.Log

class Crashlytics {
    companion object {
        private const val TAG = "Crashlytics"

        @JvmStatic
        fun log(message: String) {
            Log.i(TAG, message)
        }

        @JvmStatic
        fun logException(throwable: Throwable) {
            Log.w(TAG, "non-fatal", throwable)
        }

        @JvmStatic
        fun setUserIdentifier(identifier: String) {
            Log.i(TAG, "user $identifier")
        }
    }
}
