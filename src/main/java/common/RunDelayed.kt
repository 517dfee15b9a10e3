/*
 * The receiver is the delay, so 3000L.runDelayed { } runs the block three seconds later.
 */
package common

import android.os.Handler
import android.os.Looper

/** Runs the action on the main thread after this many milliseconds. */
fun Long.runDelayed(action: () -> Unit) {
  Handler(Looper.getMainLooper()).postDelayed(action, this)
}
