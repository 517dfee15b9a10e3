/*
 * Binding for the exit dialog, exposing its Exit and Cancel buttons, which the click listeners
 * wire.
 */
package databinding

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import com.pelrorio.facescan.timewarpscanner.R

abstract class DialogExitBinding(component: Any?, root: View) : LayoutBinding(component, root) {
  @JvmField val btnExit: Button = root.findViewById(R.id.btnExit)
  @JvmField val btnCancel: Button = root.findViewById(R.id.btnCancel)
}

/**
 * The Impl subclass is the concrete type the mapper creates; it takes root first, while the base
 * takes component first.
 */
class DialogExitBindingImpl(root: View, component: DataBindingComponent?) :
  DialogExitBinding(component, root)
