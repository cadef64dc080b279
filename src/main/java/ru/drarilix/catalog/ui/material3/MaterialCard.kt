package ru.drarilix.catalog.ui.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/**
 * A material card: a Card whose content is the header (icon, title, subtitle, action), the image,
 * the headline, the text and the actions row of MaterialCardBody; an omitted slot
 * reaches that body as null.
 */
@Composable
fun MaterialCard(
    modifier: Modifier = Modifier,
    headerIcon: (@Composable () -> Unit)? = null,
    headerTitle: String? = null,
    headerSubtitle: String? = null,
    headerAction: (@Composable () -> Unit)? = null,
    image: (@Composable () -> Unit)? = null,
    headlineTitle: String? = null,
    headlineSubtitle: String? = null,
    text: (@Composable () -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    shape: Shape = CardDefaults.shape,
    colors: CardColors = CardDefaults.cardColors(),
    elevation: CardElevation = CardDefaults.cardElevation(),
    border: BorderStroke? = null,
) {
    val body = MaterialCardBody(headerIcon, headerTitle, headerSubtitle, headerAction, image,
        headlineTitle, headlineSubtitle, text, actions)
    Card(modifier, shape, colors, elevation, border) { body(this) }
}
