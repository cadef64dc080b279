package ru.drarilix.catalog.app

import ru.drarilix.catalog.Utils.Companion.hostUrl
import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.HttpError

/**
 * Resend countdown restarts only on success; a failed request leaves counterResend unchanged and
 * moves focus off the code field.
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
            isFocusedCode = true,
            counterResend = 2 * 60,
            enabledCheckCode = false
        )
    }.onFailure {
        state.value = state.value.copy(
            errorPhone = it.message ?: it.toString(),
            isFocusedCode = false,
            enabledCheckCode = false
        )
    }
}

internal suspend fun checkSmsCode(
    context: Context,
    phoneStatic: String,
    codeTrimmed: String,
    state: MutableState<PhoneUi.State>,
    onSuccess: (String) -> Unit
) {
    // Both values are URI-encoded so characters like '+' in the phone survive as query data.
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
        val response = client.newCall(request).execute()
        val body = response.body
        val code = response.code
        // Any status below 400 counts as success, and a missing body becomes an empty string.
        if (code < 400) Result.success(body?.string() ?: "")
        else Result.failure(toMessageException(context, HttpError(context, code, body?.string() ?: "")))
    } catch (e: Throwable) {
        Result.failure(
            MessageException(
                context.getString(R.string.connect_error)
            )
        )
    }
    result.onSuccess {
        state.value = state.value.copy(
            enabledCheckCode = false
        )
        // The callback always runs on Main, whatever dispatcher the caller is on.
        withContext(Dispatchers.Main) {
            onSuccess.invoke(it)
        }
    }.onFailure {
        // Every failed check, including connection errors, increments counterError.
        state.value = state.value.copy(
            errorCode = it.message ?: it.toString(),
            counterError = state.value.counterError + 1,
            enabledCheckCode = false
        )
    }
}
