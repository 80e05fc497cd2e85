package unnamed

import com.facebook.lock.ActionListener
import com.facebook.lock.Callback

interface LockCallbacks {
  /**
   * Parameterized with CompletionCallback, which is declared below.
   */
  interface ListCallback : Callback<CompletionCallback> {
    fun onListReceived(items: List<String>)
  }

  /**
   * Instances also satisfy ActionListener.
   */
  interface CompletionCallback : ActionListener {
    fun onComplete()
  }
}
