/*
 * Thin forwarder: each call passes the message and its arguments to Timber at the same level.
 */
package util.log

import timber.log.Timber

/**
 * Debug and info lines through Timber, with String.format arguments.
 */
object Logger {
    fun d(message: String, vararg args: Any?) = Timber.d(message, *args)
    fun i(message: String, vararg args: Any?) = Timber.i(message, *args)
}
