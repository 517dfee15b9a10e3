/*
 * One listener class serves both detail buttons, switched by kind; any kind other than 0 only pops
 * back.
 */
package collection

import android.view.View
import com.pelrorio.facescan.timewarpscanner.R
import com.pelrorio.facescan.timewarpscanner.ui.fragments.collection.FragmentImageDetail
import java.io.File

/** The image-detail buttons: kind 0 deletes the shown image and returns, kind 1 only returns. */
class ImageDetailClickListener(private val fragment: FragmentImageDetail, private val kind: Int) :
  View.OnClickListener {
  override fun onClick(view: View) {
    if (kind == 0) {
      // The path is read again from the fragment's arguments and stored in the fragment's
      // deleteFile before the delete call uses it.
      fragment.deleteFile = File(FragmentImageDetailArgs.fromBundle(fragment.requireArguments()).imageUri)
      fragment.deleteFileFromStorage(fragment.deleteFile)
    }
    // Runs for every kind, after the delete call has returned when kind is 0.
    fragment.popFrom(R.id.fragmentImageDetail)
  }
}
