package com.huawei.hms.locationSdk

import ru.drarilix.catalog.app.ShortSellerInfoNoImage
import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.drarilix.catalog.Utils.Companion.hostUrl
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.profile.ProfileLambdaBodies
import ru.drarilix.catalog.app.profile.ProfileScopedLambdaBodies
import ru.drarilix.catalog.app.orders.ScanQrPermissionAction
import ru.drarilix.catalog.app.profile.AddSellerDialog
import ru.drarilix.catalog.app.profile.ComposableSingletonsSellersKt
import ru.drarilix.catalog.app.profile.Fab
import ru.drarilix.catalog.app.profile.Sellers
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.search.SearchController
import ru.drarilix.common.MessageException

/** The catalog's sellers list, the delivery-address dialog and the navigation controller. */
object b {

    /** A navigation controller for Compose screens and dialogs, as rememberNavController makes it. */
    @JvmStatic
    fun createNavController(context: Context): NavHostController =
        NavHostController(context).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            navigatorProvider.addNavigator(DialogNavigator())
        }

    /** Reads the published sellers from the catalog server and indexes them for the search. */
    suspend fun loadSellers(context: Context): Result<Array<ShortSellerInfoNoImage>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val request = Request.Builder().url(hostUrl("https://catalog.shop.example/catalog/sellers")).build()
                OkHttpClient().newCall(request).execute().use { response ->
                    val text = response.body?.string() ?: ""
                    if (!response.isSuccessful)
                        throw MessageException(text.ifBlank { context.getString(R.string.connect_error) })
                    Json { ignoreUnknownKeys = true }.decodeFromString(
                        ArraySerializer(ShortSellerInfoNoImage.serializer()), text
                    )
                }
            }.onSuccess { sellers ->
                runCatching { SearchController(context).updateSellers(sellers) }
            }
        }

    /** The sellers, searched by name, description, address or site; a tap opens the seller. */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Sellers(router: Router) {
        val context = LocalContext.current
        val state = rememberSaveable {
            mutableStateOf(Sellers.State(null, null, null, null, true, false))
        }
        LaunchedEffect(Unit) {
            if (state.value.sellersAll == null) {
                val result = loadSellers(context)
                state.value = state.value.copy(
                    sellersAll = result.getOrNull(),
                    sellers = result.getOrNull()?.let { filter(it, state.value.search) },
                    error = result.exceptionOrNull(),
                    isLoading = false
                )
            }
        }
        // a seller's QR code: the camera scans it once it may, and the text goes to the add-seller dialog
        val scanned = rememberSaveable { mutableStateOf("") }
        val permissionDenied = rememberSaveable { mutableStateOf(false) }
        val launcherScan = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.getStringExtra("SCAN_RESULT")?.let {
                scanned.value = it
                state.value = state.value.copy(isShowAddSellerDialog = true)
            }
        }
        val launcherPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(),
            ScanQrPermissionAction(launcherScan, context, permissionDenied))
        if (permissionDenied.value) AlertDialog(onDismissRequest = { permissionDenied.value = false },
            text = { ProfileLambdaBodies.INSTANCE.scanQrPermissionsText() },
            confirmButton = { TextButton(onClick = { permissionDenied.value = false }) { ProfileScopedLambdaBodies.INSTANCE.permissionOkButtonText() } })
        Scaffold(topBar = {
            TopAppBar(
                title = { ProfileLambdaBodies.INSTANCE.sellersTitle() },
                navigationIcon = {
                    IconButton(onClick = { router.navigateBack() }) {
                        ProfileLambdaBodies.INSTANCE.sellersBackIcon()
                    }
                },
                actions = {
                    IconButton(onClick = { launcherPermission.launch(Manifest.permission.CAMERA) }) {
                        ComposableSingletonsSellersKt.lambda_3(currentComposer, 0)
                    }
                }
            )
        }, floatingActionButton = {
            with(state.value) { if (!isLoading && error == null) Fab(state) }
        }) { paddings ->
            if (state.value.isShowAddSellerDialog) AddSellerDialog(state, router, scanned.value)
            Column(Modifier.padding(paddings).fillMaxSize()) {
                OutlinedTextField(
                    value = state.value.search ?: "",
                    onValueChange = { text ->
                        state.value = state.value.copy(search = text,
                            sellers = state.value.sellersAll?.let { filter(it, text) })
                    },
                    label = { Text(stringResource(R.string.search)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(8.dp)
                )
                val current = state.value
                when {
                    current.isLoading -> ProfileLambdaBodies.INSTANCE.loadingIndicator()
                    current.error != null -> Text(
                        current.error.message ?: current.error.toString(),
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(16.dp)
                    )
                    current.sellers.isNullOrEmpty() -> ProfileLambdaBodies.INSTANCE.nothingFoundText()
                    else -> LazyColumn {
                        items(current.sellers.toList(), key = { it.id }) { seller ->
                            ListItem(
                                headlineContent = { Text(seller.name) },
                                supportingContent = { Text(seller.descr) },
                                modifier = Modifier.clickable { router.navigateSeller(seller.id) }
                            )
                        }
                    }
                }
            }
        }
    }

    private fun filter(all: Array<ShortSellerInfoNoImage>, search: String?): Array<ShortSellerInfoNoImage> {
        val words = (search ?: "").lowercase().split(' ').filter { it.isNotBlank() }
        return all.filter { s ->
            val text = listOf(s.name, s.descr, s.address, s.site).joinToString(" ").lowercase()
            words.all { text.contains(it) }
        }.toTypedArray()
    }

    /** Asks for the delivery address; OK hands the text to [onAddress]. */
    @Composable
    fun AddressDialog(title: String, address: String, onAddress: (String?) -> Unit) {
        val text = rememberSaveable { mutableStateOf(address) }
        AlertDialog(
            onDismissRequest = { onAddress(null) },
            title = { Text(title) },
            text = {
                OutlinedTextField(value = text.value, onValueChange = { text.value = it },
                    label = { Text(stringResource(R.string.address)) })
            },
            confirmButton = {
                TextButton(onClick = { onAddress(text.value) }) { ProfileScopedLambdaBodies.INSTANCE.okButtonText() }
            },
            dismissButton = {
                TextButton(onClick = { onAddress(null) }) { ProfileScopedLambdaBodies.INSTANCE.cancelButtonText() }
            }
        )
    }
}
