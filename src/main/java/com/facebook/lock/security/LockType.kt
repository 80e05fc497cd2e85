/*
 * Lock methods the app supports: PIN or a pattern.
 */
package com.facebook.lock.security

internal enum class LockType{
    PIN, PATTERN
}
