/*
 * A process-wide singleton: the activity registers itself and its home action once, and later back
 * presses are routed by the current destination.
 */
package com.pelrorio.facescan.timewarpscanner.ui.activities

import com.pelrorio.facescan.timewarpscanner.R
import java.lang.ref.WeakReference

/**
 * On home a back press runs the action the activity registered; elsewhere it goes to the
 * activity's OnBackPressedDispatcher, where the current screen's callback comes before the
 * activity's BackPressCallback.
 */
object BackPressHandler {
  /**
   * Held weakly, so the singleton does not keep the activity alive; once the activity is
   * collected, handleBackPress returns at once.
   */
  private var activity = WeakReference<MainActivity>(null)
  /**
   * The default is an empty lambda, so a press on home before register does nothing.
   */
  private var action: () -> Unit = {}

  fun register(activity: MainActivity, action: () -> Unit) {
    this.activity = WeakReference(activity)
    this.action = action
  }

  fun handleBackPress() {
    val activity = activity.get() ?: return
    if (activity.navController.currentDestination?.id == R.id.fragmentHome) {
      action()
    } else {
      activity.onBackPressedDispatcher.onBackPressed()
    }
  }
}
