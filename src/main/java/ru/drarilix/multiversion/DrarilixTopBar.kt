package ru.drarilix.multiversion

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The app's top bar of its Compose screens (the photo gallery's): title, navigation icon and actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DrarilixTopBar(
    title: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) = TopAppBar(title = title, modifier = modifier, navigationIcon = navigationIcon, actions = actions)
