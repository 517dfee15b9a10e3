/*
 * Binding for the collection screen: the tests show the list visible with the empty view gone when
 * pictures exist, and the reverse when none do.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.pelrorio.facescan.timewarpscanner.R

abstract class FragmentCollectionBinding(component: Any?, root: View) : LayoutBinding(component, root) {
  @JvmField val rvCollections: RecyclerView = root.findViewById(R.id.rvCollections)
  @JvmField val emptyView: TextView = root.findViewById(R.id.emptyView)
}

/**
 * The concrete class the mapper creates; it adds nothing to the abstract binding.
 */
class FragmentCollectionBindingImpl(root: View, component: DataBindingComponent?) :
  FragmentCollectionBinding(component, root)
