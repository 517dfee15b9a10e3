/*
 * The callback is enabled from construction, and the nav back stack decides whether a press pops a
 * screen or finishes the activity.
 */
package callbacks

import androidx.activity.OnBackPressedCallback
import com.pelrorio.facescan.timewarpscanner.ui.activities.MainActivity

/** Takes a back press that no screen took: back one screen, or out of the app from the last. */
class BackPressCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {

  override fun handleOnBackPressed() {
    // A null entry means the current screen is the bottom of the stack.
    if (activity.navController.previousBackStackEntry != null) {
      activity.navController.popBackStack()
    } else {
      activity.finish()
    }
  }
}
