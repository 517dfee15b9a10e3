/*
 * Given to a navigate call, this names the action id and builds a fresh Bundle on each read of
 * arguments.
 */
package collection

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.pelrorio.facescan.timewarpscanner.R

/** The collection → image-detail action, carrying the image's path as imageUri. */
class CollectionDirections(private val imageUri: String) : NavDirections {
  override val actionId = R.id.action_fragmentCollection_to_fragmentImageDetail

  /**
   * The key must match the "imageUri" that FragmentImageDetailArgs.fromBundle reads.
   */
  override val arguments: Bundle
    get() = bundleOf("imageUri" to imageUri)
}
