/*
 * Routes a row tap to navigation: the tapped item's file path becomes the detail screen's imageUri
 * argument.
 */
package collection

import com.pelrorio.facescan.timewarpscanner.ui.fragments.base.BaseNavFragment
import models.CollectionItem

/** Opens the image-detail screen for a tapped collection item. */
class CollectionItemListener(private val fragment: BaseNavFragment) {
  fun onItemClick(item: CollectionItem) {
    fragment.navigateTo(CollectionDirections(item.path))
  }
}
