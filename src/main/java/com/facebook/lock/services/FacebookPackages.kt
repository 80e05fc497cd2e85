/*
 * A fixed list of package names; CheckForegroundAppService locks only when the front package is in
 * it.
 */
package com.facebook.lock.services

/**
 * The apps that the lock screen guards.
 */
object FacebookPackages {
    fun getFacebookPackages() = listOf("com.facebook.katana", "com.facebook.orca", "com.facebook.lite", "com.facebook.mlite")
}
