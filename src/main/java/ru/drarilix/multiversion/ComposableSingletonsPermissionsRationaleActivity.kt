package ru.drarilix.multiversion

import androidx.compose.runtime.Composable

/**
 * Single shared instance of the permissions rationale icon content.
 */
@JvmField
val lambda_1: @Composable () -> Unit = PermissionsRationaleIcon
