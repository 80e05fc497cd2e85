/*
 * Hands back an asynchronous result of type T, which may be null.
 */
package com.facebook.lock

interface Callback<T> {
    fun deliverResult(result: T?)
}
