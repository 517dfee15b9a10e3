/*
 * Holds the helpers the tests share for starting the app and moving through it. Every step runs
 * the main looper by hand, because under Robolectric posted work and delayed navigation wait until
 * the looper is idled.
 */
package testsupport

import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.ui.activities.MainActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app as a user does and drives its main thread. */
object AppStart {
  /** MainActivity from its Application, with the 3 s splash passed: home shows. */
  fun pastSplash(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle(3000)
    return activity
  }

  fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
  }

  fun tap(view: View) {
    view.performClick()
    // Runs what the click posted, such as a navigation.
    idle()
  }

  /**
   * Null while the NavController has no destination.
   */
  fun screen(activity: MainActivity) = activity.navController.currentDestination?.id

  /** The fragment of the screen shown. */
  fun shownFragment(activity: MainActivity) =
    (activity.supportFragmentManager.findFragmentById(R.id.navHostFragmentContainer) as NavHostFragment)
      .childFragmentManager.primaryNavigationFragment
}
