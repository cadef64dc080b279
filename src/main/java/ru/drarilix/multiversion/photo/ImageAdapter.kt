package ru.drarilix.multiversion.photo

import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.retrieveUris
import ru.drarilix.multiversion.PhotoOwner

/**
 * The carousel's photos: every photo not marked Deleted, each opened or deleted by its uri. Only
 * the user's own photos (New, Old) offer deletion.
 */
class ImageAdapter(
    val photos: List<PhotoOwner.PhotoInfo>,
    private val openPhoto: (Uri) -> Unit,
    private val deletePhoto: (Uri) -> Unit,
) : RecyclerView.Adapter<ImageHolder>() {
    /** The uris of the photos not marked Deleted; set again (and shown) when photos was refilled in place. */
    var visiblePhotos: Array<Uri> = retrieveUris(photos).toTypedArray()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImageHolder(ItemCarouselPhotoBinding.inflate(LayoutInflater.from(parent.context), parent), openPhoto, deletePhoto)

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val uri = visiblePhotos[position]
        holder.binding.photoView.imagePath = uri
        holder.binding.container.isEnabled = photos.firstOrNull { it.uri == uri }?.state != PhotoOwner.PhotoState.Static
    }

    override fun getItemCount() = visiblePhotos.size
}

/** The views of layout carousel_photo_item: the item frame and its picture. */
class ItemCarouselPhotoBinding(val root: ViewGroup, val container: ViewGroup, val photoView: AsyncImageView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): ItemCarouselPhotoBinding {
            val root = inflater.inflate(ru.drarilix.catalog.huawei.R.layout.carousel_photo_item, parent, false) as ViewGroup
            return ItemCarouselPhotoBinding(root, root.findViewById(ru.drarilix.catalog.huawei.R.id.container),
                root.findViewById(ru.drarilix.catalog.huawei.R.id.photoView))
        }
    }
}
