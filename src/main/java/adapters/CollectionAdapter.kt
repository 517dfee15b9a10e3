/*
 * Backs the collection list as a ListAdapter: each submitted list is diffed off the main thread
 * with ItemDiff, and only changed rows are rebound from their items.
 */
package adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import collection.CollectionItemListener
import com.pelrorio.facescan.timewarpscanner.R
import databinding.ItemCollectionsBinding
import models.CollectionItem

/** Shows each collection item's picture and date; a tap hands the item to the listener. */
class CollectionAdapter(private val context: Context, private val listener: CollectionItemListener) :
  ListAdapter<CollectionItem, CollectionAdapter.ItemViewHolder>(ItemDiff) {

  class ItemViewHolder(val binding: ItemCollectionsBinding) : RecyclerView.ViewHolder(binding.root)

  /**
   * attachToParent is false because RecyclerView adds the row view to itself.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
    ItemViewHolder(DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_collections, parent, false))

  override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
    val item = getItem(position)
    /**
     * The stored file path is parsed straight into a Uri for the image view.
     */
    holder.binding.ivCollection.setImageURI(Uri.parse(item.path))
    holder.binding.tvDate.text = item.date
    /**
     * The lambda captures this row's item, and each rebind replaces it with the current one.
     */
    holder.binding.root.setOnClickListener { listener.onItemClick(item) }
  }

  object ItemDiff : DiffUtil.ItemCallback<CollectionItem>() {
    /**
     * Rows match by path, so an item whose date alone changed is updated in place rather than
     * removed and inserted.
     */
    override fun areItemsTheSame(oldItem: CollectionItem, newItem: CollectionItem) = oldItem.path == newItem.path

    /**
     * Data class equality compares both date and path.
     */
    override fun areContentsTheSame(oldItem: CollectionItem, newItem: CollectionItem) = oldItem == newItem
  }
}
