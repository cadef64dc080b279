/*
 * Composable content picked by classId: 0 is the top bar row with the seller logo and page title,
 * 1 throws NullPointerException, and any other id draws the logo itself (SellerLogo uses id 2). It
 * is built afresh and invoked at once on each composition, so it keeps no state between them.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.huawei.R

class ProfileTopBarContent(
    private val classId: Int,
    private val logo: Any?
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // SellerLogo calls back into this class with id 2 to draw the image.
                    SellerLogo(logo)
                    Text(stringResource(R.string.page_profile))
                }
            }

            1 -> throw NullPointerException()

            else -> {
                // Only ImageBitmap and ImageVector are drawn, and both fill the SellerLogo square.
                // A null or any other type leaves the box empty.
                when (logo) {

                    is ImageBitmap -> {
                        Image(
                            bitmap = logo,
                            contentDescription = "",
                            Modifier.fillMaxSize()
                        )
                    }

                    is ImageVector -> {
                        // SrcIn keeps only the vector's shape and paints it in onSurface, so the
                        // icon follows the theme's light or dark colors.
                        val onSurfaceColor: Color = MaterialTheme.colorScheme.onSurface
                        // Tints the vector logo with the surface content color
                        val colorFilterOnSurface = BlendModeColorFilter(
                            onSurfaceColor,
                            BlendMode.SrcIn
                        )
                        Image(
                            imageVector = logo,
                            contentDescription = "",
                            Modifier.fillMaxSize(),
                            colorFilter = colorFilterOnSurface
                        )
                    }
                }
            }
        }
    }
}
