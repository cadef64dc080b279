package ru.drarilix.catalog.app.profile

import androidx.compose.ui.graphics.vector.ImageVector

/** The outlined delete icon, built once by whichever screen draws it first (the order's top bar). */
var _delete: ImageVector? = null
