package com.facebook.lock.security

/**
 * Outcome of a PIN or pattern check. The lock fragments report to their activity through
 * onAccessGranted/onAccessDenied; the overlay handles its own input through checkAppLock and
 * onInvalidAccess. Each implementation overrides the pair it uses.
 */
interface AccessResultCallback {
    fun onAccessGranted() {}
    fun onAccessDenied() {}
    fun checkAppLock() {}
    fun onInvalidAccess() {}
}
