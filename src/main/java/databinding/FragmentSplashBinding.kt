/*
 * The splash binding looks up no views; LayoutBinding's root tagging is all it adds.
 */
package databinding

import android.view.View
import androidx.databinding.DataBindingComponent

abstract class FragmentSplashBinding(component: Any?, root: View) : LayoutBinding(component, root)

class FragmentSplashBindingImpl(root: View, component: DataBindingComponent?) :
  FragmentSplashBinding(component, root)
