/*
 * Provides Compose building blocks for catalog screens: a button that dials a phone number, and
 * factories that return composable lambdas for button labels, badges and scaffold bodies.
 * PhoneButton reads the URI handler from the composition and, on click, passes it a tel: URI, so
 * whichever app handles that scheme does the dialing. Each factory captures its text and returns a
 * lambda typed for the slot it fills, so callers can pass the result straight into that slot
 * parameter.
 */
package ru.drarilix.catalog.ui.controls

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.barcode.MarkCodeParser

@Composable
fun PhoneButton(phone: String) {
    // Read during composition because onClick is not a composable context; the click lambda then
    // uses this captured handler.
    val uriHandler = LocalUriHandler.current
    // The phone string goes into the URI unchanged. The icon's accessibility description is the
    // formatted call_phone resource with the number. Padding is 11 dp horizontally and 0
    // vertically.
    OutlinedButton(
        onClick = {
            uriHandler.openUri("tel:$phone")
        },
        content = {
            Icon(Icons.Outlined.Phone, stringResource(R.string.call_phone, phone))
            Text(text = phone)
        },
        contentPadding = PaddingValues(11.dp, 0.dp)

    )
}

// Button content showing only the given text.
internal fun labelContent(label: String): @Composable RowScope.() -> Unit = {
    Text(text = label)
}

// Badge slot of a BadgedBox showing the given text.
internal fun badgeText(text: String): @Composable BoxScope.() -> Unit = {
    Badge {
        Text(text = text)
    }
}

// Scaffold content showing the text in a vertically scrollable box.
internal fun scrollableTextContent(text: String): @Composable (PaddingValues) -> Unit = { padding ->
    Box(
        modifier = Modifier
            .padding(padding)
            .padding(8.dp)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // Padding comes before verticalScroll, so the scaffold insets and 8 dp margin stay fixed
        // while only the text scrolls.
        Text(text = text)
    }
}
