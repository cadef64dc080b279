package ru.drarilix.catalog.app.profile

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.huawei.R

/** The sellers list's button that asks for a seller not in the list (isShowAddSellerDialog). */
@Composable
fun Fab(state: MutableState<Sellers.State>) {
    FloatingActionButton(onClick = { state.value = state.value.copy(isShowAddSellerDialog = true) }) {
        ProfileLambdaBodies.INSTANCE.addSellerIcon()
    }
}

/** Asks for a seller's id (given, e.g., as a scanned QR code's text); OK opens that seller, whose screen connects it. */
@Composable
fun AddSellerDialog(state: MutableState<Sellers.State>, router: Router, id0: String = "") {
    val id = rememberSaveable { mutableStateOf(id0) }
    val close = { state.value = state.value.copy(isShowAddSellerDialog = false) }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(stringResource(R.string.add_seller)) },
        text = { OutlinedTextField(id.value, { id.value = it.trim() }, label = { Text(stringResource(R.string.seller)) }, singleLine = true) },
        confirmButton = {
            TextButton(onClick = { close(); router.navigateSeller(id.value) }, enabled = id.value.isNotEmpty()) {
                Text(stringResource(R.string.ok))
            }
        },
        dismissButton = { TextButton(onClick = close) { Text(stringResource(R.string.cancel)) } }
    )
}
