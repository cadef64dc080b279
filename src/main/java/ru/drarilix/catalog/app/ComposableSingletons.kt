/*
 * Defines text labels as composable lambdas and wraps each one once in a ComposableLambda.
 * ComposableSingletons holds the plain lambdas, each showing a string resource except EmptyText.
 * The backtick-named objects wrap those lambdas when they are first accessed, grouped by the UI
 * they are named after. Each wrapper reads a ComposableSingletons field while it is initialized,
 * and Kotlin object initialization makes that field exist first.
 */
package ru.drarilix.catalog.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R

object `ComposableSingletons$PhoneUi` {
    /**
     * Each wrapper gets a fixed integer key and false for tracking, and is built only once per
     * object.
     */
    @JvmField
    val lambda_1: ComposableLambda = composableLambdaInstance(
        608038283, false, ComposableSingletons.PhoneNumberText)
    @JvmField
    val lambda_2: ComposableLambda = composableLambdaInstance(
        -1976278166, false, ComposableSingletons.EmptyText)
    @JvmField
    val lambda_3: ComposableLambda = composableLambdaInstance(
        -1215871932, false, ComposableSingletons.SmsCodeText)
    @JvmField
    val lambda_4: ComposableLambda = composableLambdaInstance(
        784001273, false, ComposableSingletons.OkButtonText)
}

object `ComposableSingletons$LoginScreen` {
    @JvmField
    val lambda_1: ComposableLambda = composableLambdaInstance(
        -1419162751, false, ComposableSingletons.LoginLaterButtonText)
}

object `ComposableSingletons$DatabaseUpdateKt` {
    @JvmField
    val lambda_1: ComposableLambda = composableLambdaInstance(
        -1302910124, false, ComposableSingletons.RepeatButtonText)
    @JvmField
    val lambda_2: ComposableLambda = composableLambdaInstance(
        1374545839, false, ComposableSingletons.LaterButtonText)
}

object ComposableSingletons {
    val PhoneNumberText: @Composable () -> Unit = {
        Text(stringResource(R.string.phone_number))
    }
    val EmptyText: @Composable () -> Unit = {
        Text("")
    }
    val SmsCodeText: @Composable () -> Unit = {
        Text(stringResource(R.string.sms_code))
    }
    /**
     * The RowScope receiver lets these lambdas serve as button content, while the lambdas above
     * fill plain text slots.
     */
    val OkButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ok))
    }
    val RepeatButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.repeat))
    }
    val LaterButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.later))
    }
    /**
     * Shows the same later string as LaterButtonText, but is a separate lambda that only the login
     * screen wrapper uses.
     */
    val LoginLaterButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.later))
    }
}
