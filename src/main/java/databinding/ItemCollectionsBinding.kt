/*
 * Binding for one collection row, holding the picture and date views that CollectionAdapter fills
 * in onBindViewHolder; each row inflates its own instance.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.pelrorio.facescan.timewarpscanner.R

abstract class ItemCollectionsBinding(component: Any?, root: View) : LayoutBinding(component, root) {
  @JvmField val ivCollection: ImageView = root.findViewById(R.id.ivCollection)
  @JvmField val tvDate: TextView = root.findViewById(R.id.tvDate)
}

class ItemCollectionsBindingImpl(root: View, component: DataBindingComponent?) :
  ItemCollectionsBinding(component, root)
