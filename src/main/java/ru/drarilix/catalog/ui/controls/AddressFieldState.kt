package ru.drarilix.catalog.ui.controls

import android.location.Location
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Immutable snapshot of the address field; change it with copy. A null location or error means
 * that value is absent.
 */
data class AddressFieldState(
    val value:                      TextFieldValue,                        // адрес
    val isGetLocationInProgress:    Boolean,                              // запрос геолокации в процессе
    val location:                   Location?,                            // координаты
    val isNeedPermissionsDlgVisible:Boolean,                              // показать диалоговое окно с запросом прав
    val error:                      String?,                              // ошибка
)
