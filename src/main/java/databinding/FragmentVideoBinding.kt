/*
 * The video binding looks up no views; it is only inflated and tagged.
 */
package databinding

import android.view.View
import androidx.databinding.DataBindingComponent

abstract class FragmentVideoBinding(component: Any?, root: View) : LayoutBinding(component, root)

class FragmentVideoBindingImpl(root: View, component: DataBindingComponent?) :
  FragmentVideoBinding(component, root)
