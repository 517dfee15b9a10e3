/*
 * The trending binding has no view fields, matching FragmentTrending, whose hooks read nothing
 * from it.
 */
package databinding

import android.view.View
import androidx.databinding.DataBindingComponent

abstract class FragmentTrendingBinding(component: Any?, root: View) : LayoutBinding(component, root)

class FragmentTrendingBindingImpl(root: View, component: DataBindingComponent?) :
  FragmentTrendingBinding(component, root)
