/*
 * Runs the phone-confirmation screen in Compose, plus the button row of the database-update
 * screen. Both the UI callbacks and IO coroutines change one saveable MutableState<PhoneUi.State>.
 * Each non-suspend entry point sets isWaiting (which disables OK and shows a progress bar), then
 * launches its suspend twin on Dispatchers.IO. That twin calls the server and clears isWaiting on
 * both success and failure. PhoneUi holds that state, starts the timer and SMS-listener effects
 * once, and routes every confirmation through one callback that saves the signed phone before
 * handing it on.
 */
package ru.drarilix.catalog.app

import ru.drarilix.catalog.Utils.Companion.hostUrl
import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.HttpError

/**
 * Success starts a 2 * 60 = 120 second countdown for "send again" (shown as 2:00) and reveals the
 * code field through isSmsSent. Failure puts the message, or toString when there is none, under
 * the phone field and hides the code field again.
 */
internal suspend fun startConfirmCode(
    context: Context,
    state: MutableState<PhoneUi.State>
) {
    Controller.startConfirmPhone(
        context,
        state.value.phone
    ).onSuccess {
        state.value = state.value.copy(
            errorPhone = null,
            isSmsSent = true,
            secondsToRepeatCode = 2 * 60,
            isWaiting = false
        )
    }.onFailure {
        state.value = state.value.copy(
            errorPhone = it.message ?: it.toString(),
            isSmsSent = false,
            isWaiting = false
        )
    }
}

/**
 * The phone is passed in rather than read from state, so the checked number is the one captured at
 * the click even if state changes during the request. execute() blocks, so callers must run this
 * off the main thread.
 */
internal suspend fun checkSmsCode(
    context: Context,
    phoneStatic: String,
    codeTrimmed: String,
    state: MutableState<PhoneUi.State>,
    onSuccess: (String) -> Unit
) {
    // Uri.encode escapes the query values; a leading '+' in the phone becomes %2B instead of being
    // read as a space.
    val url =
        hostUrl("https://service.example/catalog/checkConfirmPhoneCode?phone=${
            Uri.encode(
                phoneStatic
            )
        }&code=${Uri.encode(codeTrimmed)}")

    val client = OkHttpClient()
    val request = Request.Builder().url(URL(url)).build()
    // HTTP errors are reported as they are; any other failure becomes a connection error
    val result = try {
        // Failures from reading the body happen inside this try as well, so they also become the
        // connection error.
        val response = client.newCall(request).execute()
        val body = response.body
        val code = response.code
        // Any status below 400 counts as success with the body text, or "" when there is no body.
        // A 404 or 500 is wrapped as an HttpError carrying that status and body.
        if (code < 400) Result.success(body?.string() ?: "")
        else Result.failure(toMessageException(context, HttpError(context, code, body?.string() ?: "")))
    } catch (e: Throwable) {
        Result.failure(
            MessageException(
                context.getString(R.string.connect_error)
            )
        )
    }
    // isWaiting is cleared before the callback, and onSuccess is switched to Main because the
    // caller's UI code runs there.
    result.onSuccess {
        state.value = state.value.copy(
            isWaiting = false
        )
        withContext(Dispatchers.Main) {
            onSuccess.invoke(it)
        }
    }.onFailure {
        // counterError grows by one per failed check, e.g. three wrong codes leave it at 3.
        state.value = state.value.copy(
            errorCode = it.message ?: it.toString(),
            counterError = state.value.counterError + 1,
            isWaiting = false
        )
    }
}

/**
 * The buttons of the database-update screen: Repeat starts the seller's full load again (it shows
 * only after the load failed), Later goes back.
 */
@androidx.compose.runtime.Composable
fun Buttons(
    router: Router,
    state: MutableState<DatabaseUpdate.State>,
    stateMain: MutableState<Controller.MainState>
) {
    androidx.compose.foundation.layout.Row(
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
    ) {
        // Repeat appears only while an error is set; clearing error and isCompleted on click hides
        // it again while the load reruns.
        if (state.value.error != null) {
            androidx.compose.material3.Button(onClick = {
                state.value = state.value.copy(error = null, isCompleted = false)
                stateMain.value.dbParams?.let { Controller.startUpdateDatabase(it.toString()) }
            }) { ComposableSingletons.RepeatButtonText(this) }
        }
        androidx.compose.material3.OutlinedButton(onClick = { router.navigateBack() }) {
            ComposableSingletons.LaterButtonText(this)
        }
    }
}

/** Asks the server for the SMS code in [scope]; the state tells the screen that it waits. */
internal fun startConfirmCode(context: Context, scope: kotlinx.coroutines.CoroutineScope, state: MutableState<PhoneUi.State>) {
    // errorPhone is cleared here so an old message doesn't stay visible while the new request
    // runs.
    state.value = state.value.copy(isWaiting = true, errorPhone = null)
    scope.launch(Dispatchers.IO) { startConfirmCode(context, state) }
}

/** Checks the entered code for the entered phone in [scope]. */
internal fun checkSmsCode(
    context: Context,
    scope: kotlinx.coroutines.CoroutineScope,
    state: MutableState<PhoneUi.State>,
    onSuccess: (String) -> Unit
) {
    // Phone and trimmed code are read before launching, so a code pasted with spaces still matches
    // and later edits don't change the request.
    val phone = state.value.phone
    val code = state.value.codeSmsEntered.trim()
    state.value = state.value.copy(isWaiting = true, errorCode = null)
    scope.launch(Dispatchers.IO) { checkSmsCode(context, phone, code, state, onSuccess) }
}

/**
 * Phone confirmation: the number, then the code from the SMS (typed, or read by
 * SmsBroadcastReceiver), OK and "send again"; [buttons] adds the caller's buttons (e.g. "later").
 * [onSuccess] gets the server's answer (the phone with its signature).
 */
@androidx.compose.runtime.Composable
fun PhoneUi(
    modifier: androidx.compose.ui.Modifier,
    phoneOld: String,
    buttons: @androidx.compose.runtime.Composable () -> Unit,
    onNumberNotChanged: () -> Unit,
    onSuccess: (String) -> Unit
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // rememberSaveable keeps the entered phone, code and countdown across configuration changes.
    // The state starts from phoneOld with the other fields empty, zero or false.
    val state = androidx.compose.runtime.saveable.rememberSaveable {
        androidx.compose.runtime.mutableStateOf(PhoneUi.State(phoneOld, null, false, "", null, 0, 0, false))
    }
    // Unit as the key runs the timer once for as long as PhoneUi stays in composition.
    androidx.compose.runtime.LaunchedEffect(Unit) { phoneUiRepeatCodeTimer(state) }
    // Both the SMS listener and the OK button confirm through this lambda, so the phone is saved
    // whichever path succeeds.
    val onConfirmed: (String) -> Unit = { signedPhone ->
        saveConfirmedPhone(context, signedPhone)
        onSuccess(signedPhone)
    }
    androidx.compose.runtime.LaunchedEffect(Unit) { phoneUiSmsCodeListener(context, state, onConfirmed) }
    androidx.compose.foundation.layout.Column(
        modifier.fillMaxWidth(),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
    ) {
        Content(scope, state)
        // This is the phone-screen Buttons overload, chosen by its parameters, not the
        // database-update one above.
        Buttons(phoneOld, scope, state, buttons, onNumberNotChanged, onConfirmed)
    }
}

/** The phone field and, once the SMS is sent, the code field. */
@androidx.compose.runtime.Composable
internal fun Content(scope: kotlinx.coroutines.CoroutineScope, state: MutableState<PhoneUi.State>) {
    // remember keeps the same requesters across recompositions; each must be attached by
    // focusRequester before focus is requested.
    val phoneFocus = androidx.compose.runtime.remember { androidx.compose.ui.focus.FocusRequester() }
    val codeFocus = androidx.compose.runtime.remember { androidx.compose.ui.focus.FocusRequester() }
    androidx.compose.material3.OutlinedTextField(
        value = state.value.phone,
        onValueChange = { state.value = state.value.copy(phone = it, errorPhone = null, isSmsSent = false) },
        label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.phone_number)) },
        isError = state.value.errorPhone != null,
        supportingText = state.value.errorPhone?.let { { androidx.compose.material3.Text(it) } },
        singleLine = true,
        keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Phone),
        modifier = androidx.compose.ui.Modifier.fillMaxWidth().focusRequester(phoneFocus)
    )
    // Runs once, after the phone field is attached to phoneFocus.
    androidx.compose.runtime.LaunchedEffect(Unit) { focusPhoneIfNotSmsSent(state, phoneFocus) }
    if (state.value.isSmsSent) {
        androidx.compose.material3.OutlinedTextField(
            value = state.value.codeSmsEntered,
            onValueChange = { state.value = state.value.copy(codeSmsEntered = it, errorCode = null) },
            label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.sms_code)) },
            isError = state.value.errorCode != null,
            supportingText = state.value.errorCode?.let { { androidx.compose.material3.Text(it) } },
            singleLine = true,
            keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.NumberPassword),
            modifier = androidx.compose.ui.Modifier.fillMaxWidth().focusRequester(codeFocus)
        )
        // The effect exists only while the code field is shown, so it restarts each time the field
        // reappears after a new SMS.
        androidx.compose.runtime.LaunchedEffect(state.value.isSmsSent) { phoneUiSmsFocusEffect(state, codeFocus) }
    }
    if (state.value.isWaiting) androidx.compose.material3.LinearProgressIndicator(androidx.compose.ui.Modifier.fillMaxWidth())
}

@androidx.compose.runtime.Composable
internal fun Buttons(
    phoneOld: String,
    scope: kotlinx.coroutines.CoroutineScope,
    state: MutableState<PhoneUi.State>,
    buttons: @androidx.compose.runtime.Composable () -> Unit,
    onNumberNotChanged: () -> Unit,
    onSuccess: (String) -> Unit
) {
    // Items are packed to the right end in this order: the caller's buttons, then "send again",
    // then OK.
    androidx.compose.foundation.layout.Row(
        androidx.compose.ui.Modifier.fillMaxWidth(),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp, androidx.compose.ui.Alignment.End)
    ) {
        buttons()
        // "Send again" makes sense only after a first SMS, so it is hidden until isSmsSent.
        if (state.value.isSmsSent) ButtonRepeatCode(scope, state)
        ButtonOk(phoneOld, scope, state, onNumberNotChanged, onSuccess)
    }
}

/** "Send again", enabled when the countdown since the last SMS has run out. */
@androidx.compose.runtime.Composable
internal fun ButtonRepeatCode(scope: kotlinx.coroutines.CoroutineScope, state: MutableState<PhoneUi.State>) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val seconds = state.value.secondsToRepeatCode
    androidx.compose.material3.TextButton(
        onClick = { scope.launch(Dispatchers.IO) { repeatCodeRequest(context, state) } },
        enabled = seconds == 0 && !state.value.isWaiting
    ) {
        if (seconds > 0)
            // Seconds are shown as m:ss, e.g. 95 gives 1:35 and 120 gives 2:00. Locale.ROOT keeps
            // the digits ASCII whatever the device language.
            androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.repeat_sms_time,
                String.format(java.util.Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)))
        else
            androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.repeat_sms))
    }
}

/** OK: asks for the SMS code, or checks the entered code once the SMS is sent. */
@androidx.compose.runtime.Composable
internal fun ButtonOk(
    phoneOld: String,
    scope: kotlinx.coroutines.CoroutineScope,
    state: MutableState<PhoneUi.State>,
    onNumberNotChanged: () -> Unit,
    onSuccess: (String) -> Unit
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // Disabled while waiting, so a second tap can't start a parallel request or check.
    androidx.compose.material3.Button(
        onClick = PhoneButtonOkAction(context, phoneOld, scope, state, onNumberNotChanged, onSuccess),
        enabled = !state.value.isWaiting
    ) { ComposableSingletons.OkButtonText(this) }
}
