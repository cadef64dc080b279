package ru.drarilix.catalog.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.app.profile.PhoneScreen
import ru.drarilix.catalog.huawei.R

/**
 * Sign-in at the start: the phone is confirmed by an SMS code, or "later" puts it off
 * (LoginPostponed); either way the main page follows.
 */
@Composable
fun LoginScreen(router: Router) {
    val context = LocalContext.current
    @Suppress("UNCHECKED_CAST")
    val state = rememberSaveable { LoginScreenStateInitializer(context, 0).invoke() as MutableState<LoginScreen.State> }
    Scaffold { paddings ->
        Box(Modifier.padding(paddings)) { LoginScreenBody(0, state, router)() }
    }
}

/** The phone of the profile: changed and confirmed the same way. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhoneScreen(router: Router, stateMain: MutableState<Controller.MainState>) {
    val context = LocalContext.current
    @Suppress("UNCHECKED_CAST")
    val state = rememberSaveable { LoginScreenStateInitializer(context, 2).invoke() as MutableState<PhoneScreen.State> }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(R.string.phone)) },
            navigationIcon = {
                IconButton(onClick = { router.navigateBack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back))
                }
            }
        )
    }) { paddings ->
        Column(Modifier.padding(paddings)) { PhoneScreenContent(state, router, stateMain) }
    }
}

/** Keeps the confirmed phone (as the server signed it) and reloads every seller with it. */
fun saveConfirmedPhone(context: Context, signedPhone: String) {
    context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit()
        .putString("ClientPhone", signedPhone)
        .putBoolean("LoginPostponed", false)
        .commit()
    Controller.updateAllDatabases()
}

/** The profile's phone screen adds no button of its own to OK and "send again". */
@Composable
fun PhoneScreenTopBar() {
}
