/*
 * Fetches a seller's full info on the IO dispatcher, then loads its image and publishes it into
 * the shared image state; a failed info load is only logged.
 */
package ru.drarilix.catalog.app.profile

import ru.drarilix.catalog.app.ShortSellerInfo
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.drarilix.catalog.app.Controller
import ru.drarilix.common.Log

class SellerHeaderLoader(
    private val context: Context,
    private val sellerInfo: ShortSellerInfo,
    private val imageDelegate: MutableState<ImageBitmap?>
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            // Looked up by the short info's id; the fetched details serve only as the source of
            // the image.
            Controller.loadSellerInfo(context, sellerInfo.id)
                .onSuccess { factInfo ->
                    // A failed image load leaves the current image as it is
                    Controller.loadImage(factInfo.image)
                        .onSuccess { image ->
                            imageDelegate.value = image.asImageBitmap()
                        }
                }
                .onFailure {
                    // Logging is the only reaction, so the image state keeps its prior value, null
                    // included.
                    Log.logError(it)
                }
        }
    }
}
