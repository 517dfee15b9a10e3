/*
 * Binding for the home screen, whose only looked-up view is the card that FragmentHome debounces
 * to open photo warp.
 */
package databinding

import android.view.View
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingComponent
import com.pelrorio.facescan.timewarpscanner.R

abstract class FragmentHomeBinding(component: Any?, root: View) : LayoutBinding(component, root) {
  @JvmField val cardPhotoWrap: CardView = root.findViewById(R.id.cardPhotoWrap)
}

class FragmentHomeBindingImpl(root: View, component: DataBindingComponent?) :
  FragmentHomeBinding(component, root)
