/*
 * Binding for the detail screen: the image view plus back, primary and secondary buttons.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.pelrorio.facescan.timewarpscanner.R

abstract class FragmentImageDetailBinding(component: Any?, root: View) : LayoutBinding(component, root) {
  @JvmField val imageView: ImageView = root.findViewById(R.id.imageView)
  /**
   * In CollectionTest, tapping back returns to the collection.
   */
  @JvmField val backButton: Button = root.findViewById(R.id.backButton)
  /**
   * CollectionTest shows a tap here deleting the shown picture and returning.
   */
  @JvmField val primaryButton: Button = root.findViewById(R.id.primaryButton)
  /**
   * CollectionTest shows this returning without deleting the file.
   */
  @JvmField val secondaryButton: Button = root.findViewById(R.id.secondaryButton)
}

class FragmentImageDetailBindingImpl(root: View, component: DataBindingComponent?) :
  FragmentImageDetailBinding(component, root)
