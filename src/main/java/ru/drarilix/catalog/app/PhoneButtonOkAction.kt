/*
 * Builds the click handler for the phone screen's OK button. It normalizes the old and the entered
 * phone to E.164 using the device's default region, then reports an invalid number, reports no
 * change, or moves the SMS flow forward. If a code was already sent it checks that code; otherwise
 * it starts confirmation. In both cases the caller's scope and shared state are handed to
 * checkSmsCode or startConfirmCode. Any exception resets the SMS state to the invalid-number
 * error.
 */
package ru.drarilix.catalog.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.catalog.huawei.R
import java.util.Locale

/**
 * The returned lambda reads state.value each time it runs, so it uses the phone as typed at click
 * time.
 */
fun PhoneButtonOkAction(
    context: Context,
    phoneOld: String,
    scope: CoroutineScope,
    state: MutableState<PhoneUi.State>,
    onNumberNotChanged: () -> Unit,
    onSuccess: (String) -> Unit
): () -> Unit = action@{
    // If the old phone cannot be parsed, its raw text is kept and the later comparison becomes
    // plain string equality.
    val phoneOldFormatted = try {
        val phoneUtil = PhoneNumberUtil.getInstance()
        phoneUtil.format(
            phoneUtil.parseAndKeepRawInput(
                phoneOld,
                Locale.getDefault().country
            ),
            PhoneNumberUtil.PhoneNumberFormat.E164
        )
    } catch (_: Throwable) {
        phoneOld
    }
    try {
        // Parse failures count as invalid, so unparseable input, such as an empty field, shows the
        // error instead of throwing.
        val validPhone = try {
            val phoneUtil = PhoneNumberUtil.getInstance()
            phoneUtil.isValidNumber(
                phoneUtil.parseAndKeepRawInput(
                    state.value.phone,
                    Locale.getDefault().country
                )
            )
        } catch (_: Throwable) {
            false
        }
        // An invalid number also clears the sent flag and the entered code, so a new SMS must be
        // requested.
        if (!validPhone) {
            state.value = state.value.copy(
                errorPhone = context.getString(R.string.invalid_phone_number),
                isSmsSent = false,
                codeSmsEntered = "",
                errorCode = null,
                isWaiting = false
            )
            return@action
        }
        var phoneNew = state.value.phone
        // Formatting both sides to E.164 means spacing or dash differences alone are not seen as a
        // change.
        phoneNew = try {
            val phoneUtil = PhoneNumberUtil.getInstance()
            phoneUtil.format(
                phoneUtil.parseAndKeepRawInput(
                    phoneNew,
                    Locale.getDefault().country
                ),
                PhoneNumberUtil.PhoneNumberFormat.E164
            )
        } catch (_: Throwable) {
            phoneNew
        }
        // The number has not been changed.
        if (phoneOldFormatted == phoneNew) {
            onNumberNotChanged()
            return@action
        }

        // isSmsSent chooses the step: true checks the entered code, false requests a new one.
        if (state.value.isSmsSent) checkSmsCode(
            context = context,
            scope = scope,
            state = state,
            onSuccess = onSuccess
        )
        else startConfirmCode(
            context = context,
            scope = scope,
            state = state
        )
    } catch (_: Throwable) {
        // Failures from either call end in the same reset as an invalid number.
        state.value = state.value.copy(
            errorPhone = context.getString(R.string.invalid_phone_number),
            isSmsSent = false,
            codeSmsEntered = "",
            errorCode = null,
            isWaiting = false
        )
    }
}
