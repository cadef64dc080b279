package ru.drarilix.catalog.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R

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
    val OkButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ok))
    }
    val RepeatButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.repeat))
    }
    val LaterButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.later))
    }
    val LoginLaterButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.later))
    }
}
