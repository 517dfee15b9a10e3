/*
 * Shared helpers for debounced clicks and error logging; each debounced view keeps its own
 * last-tap time in its listener's closure.
 */
package utils

import android.os.SystemClock
import android.util.Log
import android.view.View

object Extensions {
  /** Taps closer than this to the last accepted tap are ignored. */
  private const val DEBOUNCE_INTERVAL_MS = 600L

  @JvmStatic
  fun setDebouncedClickListener(view: View, action: () -> Unit) {
    var lastClickTime = 0L
    view.setOnClickListener {
      val now = SystemClock.elapsedRealtime()
      // Only accepted taps update the time: taps at 1000, 1300 and 1700 ms run at 1000 and 1700,
      // since 300 < 600 and 700 >= 600.
      if (lastClickTime == 0L || now - lastClickTime >= DEBOUNCE_INTERVAL_MS) {
        lastClickTime = now
        action()
      }
    }
  }

  @JvmStatic
  fun logException(tag: String, e: Throwable) {
    // The throwable goes to Log.e, so its stack trace is printed after the message.
    Log.e(tag, e.toString(), e)
  }
}
