package ru.drarilix.multiversion.photo

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.drarilix.multiversion.PhotoOwner

/**
 * The carousel's photos: every photo not marked Deleted, each opened or deleted by its uri. Only
 * the user's own photos (New, Old) offer deletion.
 */
class ImageAdapter(
    photos: List<PhotoOwner.PhotoInfo>,
    private val openPhoto: (Uri) -> Unit,
    private val deletePhoto: (Uri) -> Unit,
) : RecyclerView.Adapter<ImageHolder>() {
    val visiblePhotos = photos.filter { it.state != PhotoOwner.PhotoState.Deleted }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImageHolder(ItemCarouselPhotoBinding.inflate(LayoutInflater.from(parent.context), parent), openPhoto, deletePhoto)

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val photo = visiblePhotos[position]
        holder.binding.photoView.imagePath = photo.uri
        holder.binding.container.isEnabled = photo.state != PhotoOwner.PhotoState.Static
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
