/*
 * Only kind 2 acts; any other kind makes the click a no-op, and the target is then never cast.
 */
package listeners

import android.view.View
import androidx.fragment.app.DialogFragment

/** Kind 2: the exit dialog's Cancel, closes the dialog. */
class ViewClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {

  override fun onClick(v: View) {
    if (kind == 2) {
      (target as DialogFragment).dismiss()
    }
  }
}
