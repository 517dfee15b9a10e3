/*
 * Routes by kind and casts target to the type that kind expects; a mismatched target throws
 * ClassCastException on click, and other kinds do nothing.
 */
package listeners

import android.view.View
import androidx.fragment.app.Fragment
import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.ui.activities.MainActivity

/** Kind 1: MainActivity's home button, back to home. Kind 2: the exit dialog's Exit, closes the app. */
class FragmentClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {

  override fun onClick(v: View) {
    when (kind) {
      // Pops back to home without removing it, so every screen above is cleared; MainActivityTest
      // checks that nothing is left below.
      1 -> (target as MainActivity).navController.popBackStack(R.id.fragmentHome, false)
      2 -> (target as Fragment).requireActivity().finish()
    }
  }
}
