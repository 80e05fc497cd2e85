/*
 * Pairs the logs screen with its presenter: the view receives the presenter and the lists, and the
 * presenter clears the log on request.
 */
package com.facebook.lock.logs

import com.facebook.lock.ActionListener
import com.facebook.lock.Callback

interface LogsContract {
  /**
   * Parameterized with Presenter, which is declared below.
   */
  interface View : Callback<Presenter> {
    fun onListReceived(items: List<String>)
  }

  /**
   * Instances also satisfy ActionListener.
   */
  interface Presenter : ActionListener {
    fun onComplete()
  }
}
