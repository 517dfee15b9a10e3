/*
 * A binding with no looked-up views: the settings layout is only inflated and tagged by
 * LayoutBinding.
 */
package databinding

import android.view.View
import androidx.databinding.DataBindingComponent

abstract class FragmentSettingBinding(component: Any?, root: View) : LayoutBinding(component, root)

class FragmentSettingBindingImpl(root: View, component: DataBindingComponent?) :
  FragmentSettingBinding(component, root)
