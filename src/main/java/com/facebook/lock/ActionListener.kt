/*
 * Reports whether an action succeeded or failed, with no result data.
 */
package com.facebook.lock

interface ActionListener {
    fun onSuccess()
    fun onFailure()
}
