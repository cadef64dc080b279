package ru.drarilix.catalog.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp

/**
 * The seller's full load as it runs in the background (unique work FullLoad_<db>): its progress,
 * message or error, and the Repeat and Later buttons.
 */
@androidx.compose.runtime.Composable
fun DatabaseUpdate(stateMain: androidx.compose.runtime.MutableState<Controller.MainState>, router: Router) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val state = androidx.compose.runtime.saveable.rememberSaveable { DatabaseUpdateStateInit() }
    val dbName = stateMain.value.dbParams?.toString() ?: ""
    androidx.compose.runtime.DisposableEffect(dbName) {
        val liveData = androidx.work.WorkManager.getInstance(context.applicationContext)
            .getWorkInfosForUniqueWorkLiveData("FullLoad_$dbName")
        val observer = ObserverAdapter<List<androidx.work.WorkInfo>> { infos ->
            val load = Controller.getFullLoadState(infos ?: emptyList())
            state.value = state.value.copy(
                isStarted = state.value.isStarted || load.isRunning,
                isCompleted = !load.isRunning && (infos?.isNotEmpty() ?: false),
                progress = load.progress ?: 0f,
                msgFullLoad = load.msg ?: "",
                error = load.error
            )
        }
        liveData.observeForever(observer)
        onDispose { liveData.removeObserver(observer) }
    }
    androidx.compose.foundation.layout.Column(
        androidx.compose.ui.Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(16.dp)
    ) {
        androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(ru.drarilix.catalog.huawei.R.string.loading_data),
            style = androidx.compose.material3.MaterialTheme.typography.titleLarge)
        androidx.compose.material3.LinearProgressIndicator(
            progress = { state.value.progress },
            modifier = androidx.compose.ui.Modifier.fillMaxWidth()
        )
        androidx.compose.material3.Text(state.value.msgFullLoad)
        state.value.error?.let {
            androidx.compose.material3.Text(it, color = androidx.compose.material3.MaterialTheme.colorScheme.error)
        }
        Buttons(router, state, stateMain)
    }
    // a load this screen saw running and that ended well closes it
    if (state.value.isStarted && state.value.isCompleted && state.value.error == null)
        androidx.compose.runtime.LaunchedEffect(Unit) { navigateBackAfterDelay(router) }
}
