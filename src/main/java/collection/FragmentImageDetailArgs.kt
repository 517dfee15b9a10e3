/*
 * Rebuilds the argument from the Bundle that CollectionDirections fills; a Bundle without imageUri
 * throws NullPointerException at the !! operator.
 */
package collection

import android.os.Bundle
import androidx.navigation.NavArgs

/** The image-detail screen's argument: the path of the image it shows. */
class FragmentImageDetailArgs(val imageUri: String) : NavArgs {
  companion object {
    /** navArgs() finds and calls this by reflection. */
    @JvmStatic
    fun fromBundle(bundle: Bundle) = FragmentImageDetailArgs(bundle.getString("imageUri")!!)
  }
}
