/*
 * RecyclerView view holder that looks up the item's AsyncImageView preview once, when created.
 */
package ru.drarilix.multiversion.photo

import android.view.View
import ru.drarilix.catalog.huawei.R

class PhotoHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    val photo: AsyncImageView = view.findViewById(R.id.item_photo_pre_image)
}
