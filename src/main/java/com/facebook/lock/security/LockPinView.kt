/*
 * Holds the Hawk key its subclass checks against, and turns each entered value into a granted or
 * denied call on the host.
 */
package com.facebook.lock.security

import android.support.v4.app.Fragment
import com.orhanobut.hawk.Hawk

/**
 * A lock fragment inside SecurityActivity: compares the input with the value saved under the
 * Hawk key and tells the host activity, an AccessResultCallback, whether access is granted.
 */
abstract class LockPinView(private val key: String) : Fragment() {

    protected fun check(input: String?) {
        // The host activity must implement AccessResultCallback, or this cast throws.
        val callback = activity as AccessResultCallback
        // A null input is always denied; without this test, a null input would equal a key that
        // holds no value and grant access.
        if (input != null && input == Hawk.get<String>(key)) {
            callback.onAccessGranted()
        } else {
            callback.onAccessDenied()
        }
    }
}
