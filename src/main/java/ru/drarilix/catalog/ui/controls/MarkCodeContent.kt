package ru.drarilix.catalog.ui.controls

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.drarilix.common.barcode.MarkCodeParser

// Moved out of PhoneButtonContent.kt, whose phone button the seller card uses.
// Card content showing the parsed mark code in at most two lines.
internal fun markCodeContent(markCode: String): @Composable ColumnScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
        // The mark code is parsed again on every recomposition, and any result longer than two
        // lines is cut off.
        Text(
            text = MarkCodeParser.parseMarkCode(markCode).toString(),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
            maxLines = 2
        )
    }
}
