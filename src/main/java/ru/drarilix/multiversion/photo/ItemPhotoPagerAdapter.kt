/*
 * Pages through photo URIs. When the array is empty, it shows a single placeholder page instead.
 */
package ru.drarilix.multiversion.photo

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.drarilix.catalog.huawei.R

class ItemPhotoPagerAdapter(
    private val context: Context,
    private val photos: Array<Uri>,
    private val touchListener: View.OnTouchListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Fixed at false, so every bound image is marked unselected.
     */
    val isSelected = false

    /**
     * There is always at least one page: zero photos give a count of 1, three photos give 3.
     */
    override fun getItemCount() = maxOf(photos.size, 1)

    /**
     * The layout id serves as the view type, and onCreateViewHolder inflates it directly.
     */
    override fun getItemViewType(position: Int): Int = if (photos.isEmpty()) R.layout.item_nophoto else R.layout.item_photo

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as PhotoHolder
        // For the placeholder page at position 0 this is null, so the image path is left unset.
        val photo = photos.getOrNull(position)
        val itemView = holder.itemView
        val touchListener = touchListener
        val image = holder.photo
        photo?.also { image.imagePath = it }
        image.isSelected = isSelected
        // Every page, placeholder included, forwards its touches to the shared listener.
        itemView.setOnTouchListener(touchListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PhotoHolder(LayoutInflater.from(context).inflate(viewType, parent, false))
    }
}
