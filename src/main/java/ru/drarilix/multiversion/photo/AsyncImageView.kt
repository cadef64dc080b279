/*
 * Shows a preview of a Uri scaled to the view's own size, built off the main thread. Setting
 * imagePath stores the target, and loading starts once the view has a size, either at once from
 * the setter or later from onMeasure. Previews go through the shared BitmapManager cache and pool.
 */
package ru.drarilix.multiversion.photo

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView
import java.util.concurrent.Executors
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.RunnableParametrized

class AsyncImageView(context: Context, attrs: AttributeSet) : ShapeableImageView(context, attrs) {
    private var path: Uri? = null

    // Shows a cached preview at once, otherwise builds it on the background pool.
    fun loadImage(path: Uri, w: Int, h: Int) {
        val c = context
        // Drops a result whose path is no longer current, so a reused view never shows a late
        // image.
        val c2 = RunnableParametrized<Bitmap?> { bi -> if (this.path == path) this.setImageBitmap(bi) }
        // The size is part of the key, e.g. Uri u at 200x100 gives "u_200x100", so each size is
        // cached separately.
        val key = path.toString() + "_" + w + "x" + h
        val ref = synchronized(BitmapManager.cache) { BitmapManager.cache[key] }
        if (ref != null) {
            // The weak reference may already be cleared; then this falls through to a fresh load.
            val bi = ref.get()
            if (bi != null) {
                // On a cache hit the callback runs at once on the calling thread.
                c2.run(bi)
                return
            }
        }
        if (BitmapManager.threadPool == null) {
            BitmapManager.threadPool = Executors.newCachedThreadPool()
        }
        BitmapManager.threadPool!!.submit(
            BitmapManager.BitmapLoadTask(path, w, h, c, key, true, c2)
        )
    }

   override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
       super.onMeasure(widthMeasureSpec, heightMeasureSpec)
       if (measuredWidth > 0 && measuredHeight > 0) {
           val path = this.path ?: return
           loadImage(path, measuredWidth, measuredHeight)
       }
   }

    var imagePath: Uri?
        get() = path
        set(path) {
            this.path = path
            if (width > 0 && height > 0 && path != null) loadImage(path, width, height)
            // A null path shows the nophoto placeholder.
            if (path == null) setImageResource(R.drawable.nophoto)
        }
}
