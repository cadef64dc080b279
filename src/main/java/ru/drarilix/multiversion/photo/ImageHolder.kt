/*
 * Holds one carousel photo and gives it a context menu. View opens the photo's path, and Delete is
 * offered only while the container is enabled. Both actions do nothing when the view has no image
 * path.
 */
package ru.drarilix.multiversion.photo

import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log

class ImageHolder(
    val binding: ItemCarouselPhotoBinding,
    val openPhoto: (localPhotoUri: Uri) -> Unit,
    deletePhoto: (localPhotoUri: Uri) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {
    init {
        binding.photoView.setOnCreateContextMenuListener { menu, _, _ ->
            menu.add(R.string.view).setOnMenuItemClickListener {
                binding.photoView.imagePath?.also(openPhoto)
                true
            }
            if(binding.container.isEnabled) {
                menu.add(R.string.delete).setOnMenuItemClickListener {
                    // Enabled is checked again on click because it may have changed after the menu
                    // was built. In that case an alert is shown instead of deleting.
                    if (!binding.container.isEnabled)
                        Log.alertError(binding.container.context, R.string.msgDeleteProhibited)
                    else
                        binding.photoView.imagePath?.also(deletePhoto)
                    true
                }
            }
        }
    }
}
