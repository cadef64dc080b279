package ru.belrorex.dbwidgets

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.photo.CarouselPhotosWidget

/**
 * The photos of a good's carousel at full width, one under another (extra "Photos": their uris).
 */
class BigImageActivity : DrariLixMaterialActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        intent.getParcelableArrayListExtra<Uri>(EXTRA_PHOTOS)?.forEach { uri ->
            list.addView(ImageView(this).apply { adjustViewBounds = true; setImageURI(uri) },
                LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }

    companion object {
        private const val EXTRA_PHOTOS = "Photos"

        /** Opens the photos the carousel shows (deleted ones left out); none opens nothing. */
        @JvmStatic
        fun showPhotos(view: View) {
            val uris = (view as CarouselPhotosWidget).photos
                .filter { it.state != PhotoOwner.PhotoState.Deleted }.map { it.uri }
            if (uris.isEmpty()) return
            view.context.startActivity(Intent(view.context, BigImageActivity::class.java)
                .putParcelableArrayListExtra(EXTRA_PHOTOS, ArrayList(uris)))
        }
    }
}
