/*
 * Runs on every navigation change and sets the bottom nav and home button together from one
 * membership test on the destination id.
 */
package callbacks

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.ui.activities.MainActivity

/** The bottom nav and home button hide on the full-screen destinations and show on the others. */
class DestinationChangeListener(private val activity: MainActivity) : NavController.OnDestinationChangedListener {

  override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
    // Any id outside the set shows both views; for example, the collection screen shows them and
    // image detail hides them.
    val shown = destination.id !in FULL_SCREEN
    activity.binding.bottomNav.isVisible = shown
    activity.binding.btnHome.isVisible = shown
  }

  companion object {
    private val FULL_SCREEN = setOf(R.id.fragmentSplash, R.id.fragmentPhotoWrap, R.id.fragmentImageDetail)
  }
}
