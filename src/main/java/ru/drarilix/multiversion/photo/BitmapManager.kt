/*
 * Holds the shared pool and bitmap cache used by AsyncImageView, plus the task that builds a
 * preview on a pool thread, caches it and hands it to the main thread.
 */
package ru.drarilix.multiversion.photo

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import ru.drarilix.common.RunnableParametrized

internal abstract class BitmapManager {

	companion object {
	
	    var threadPool: ExecutorService? = null
	
	    /**
	     * Holds up to 50 keys; values are weak, so a bitmap can be freed while its key remains.
	     */
	    val cache by lazy { LruCache<String, WeakReference<Bitmap?>>(50) }
	}
	
	class BitmapLoadTask(
	    private val path: Uri,
	    private val w: Int, private val h: Int,
	    private val context: Context,
	    private val key: String,
	    private val keepInCache: Boolean,
	    private val callback: RunnableParametrized<Bitmap?>
	) : Runnable {
	
	    override fun run() {
	        val bi = createPreviewImage(context, path, w, h)
	        if (keepInCache) {
	            synchronized(cache) { cache.put(key, WeakReference<Bitmap?>(bi)) }
	        }
	        // Posted to the main looper because the callback sets the image on a view.
	        Handler(Looper.getMainLooper()).post { callback.run(bi) }
	    }
	}
}
