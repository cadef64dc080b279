/*
 * Draws the seller screen body and a repeat-code button label from one stored state, which each
 * function casts to the type it reads. The body shows either progress or content and overlays an
 * error dialog while the state holds an error.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import java.util.Locale
import ru.drarilix.catalog.app.PhoneUi
import ru.drarilix.catalog.huawei.R

internal class SellerContent(private val state: MutableState<*>) {

    @Composable
    fun Body(padding: PaddingValues) {
        val state = this.state as MutableState<Seller.State>
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // The error dialog below can appear over either the progress indicator or the content.
            if (state.value.isLoading)
                Progress()
            else
                Content(state.value)

            state.value.error?.let {
                // Dismissing clears the error, which removes the dialog on the next recomposition;
                // the callback is remembered per state so the same lambda is reused.
                ErrorDialog(
                    message = it.message ?: it.toString(),
                    onDismiss = remember(state) { { state.value = state.value.copy(error = null) } }
                )
            }
        }
    }

    @Composable
    fun RowScope.ButtonLabel() {
        val state = this@SellerContent.state as MutableState<PhoneUi.State>
        val countDown = state.value.secondsToRepeatCode
        // For example 125 seconds gives 2 minutes and 5 seconds, shown as 02:05; zero or less
        // shows the plain repeat label.
        if (countDown > 0) {
            val minutes = countDown / 60
            val seconds = countDown % 60
            val minutesAsText = "%02d:%02d".format(
                Locale.getDefault(),
                minutes, seconds
            )
            Text(text = stringResource(R.string.repeat_sms_time, minutesAsText))
        }else
            Text(text = stringResource(R.string.repeat_sms))
    }
}
