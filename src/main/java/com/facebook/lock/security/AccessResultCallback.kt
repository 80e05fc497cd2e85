/*
 * The two outcomes of one lock check; LockPinView.check calls exactly one of them per input.
 */
package com.facebook.lock.security

/**
 * Outcome of a PIN or pattern check. The lock fragments report to their activity through it;
 * the overlay implements it for its own input.
 */
interface AccessResultCallback {
    fun onAccessGranted()
    fun onAccessDenied()
}
