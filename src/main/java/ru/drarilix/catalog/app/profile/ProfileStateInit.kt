/*
 * Runs one of two no-argument jobs, and the constructor's argument order picks id 0 or 1. Id 0,
 * used as Profile's rememberSaveable init, builds the starting profile state from prefs, the
 * client phone and the stored logo. Id 1 copies the text of the clipboard's first item into a
 * string state.
 */
package ru.drarilix.catalog.app.profile

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Store
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import ru.drarilix.catalog.app.AppPreferences
import ru.drarilix.catalog.app.Controller.MainState
import ru.drarilix.multiversion.photo.loadPhoto

class ProfileStateInit private constructor(
    private val classId: Int,
    private val stateMain: MutableState<*>,
    private val context: Context
) : () -> Any {

    // Puts the clipboard text into the given state
    constructor(context: Context, stateMain: MutableState<*>) : this(1, stateMain, context)

    // Builds the initial profile state
    constructor(stateMain: MutableState<*>, context: Context) : this(0, stateMain, context)

    override fun invoke(): Any {
        return when (classId) {
            0 -> {
                val appPreferences = AppPreferences(false)
                // The cast to MainState is needed here because stateMain is held as
                // MutableState<*> to serve both uses.
                val databaseParams = (stateMain.value as MainState).dbParams
                // Unlike LoadProfileLogo, loadPhoto gets no address here. No database gives the
                // Store icon.
                val imageBitmap = databaseParams?.let { notNullParam ->
                    loadPhoto(
                        context,
                        notNullParam,
                        null,
                        "logo.png",
                    )
                } ?: Icons.Outlined.Store
                val state = Profile.State(
                    try {
                        // Any failure reading the saved address gives an empty one.
                        appPreferences.globalPreferences.getString("ClientAddress", "") ?: ""
                    } catch (e: Exception) {
                        ""
                    },
                    appPreferences.getClientPhone(context),
                    false,
                    "",
                    null,
                    imageBitmap
                )
                mutableStateOf(state)
            }
            else -> {
                val clipboardManager = ContextCompat.getSystemService(
                    context,
                    ClipboardManager::class.java
                )
                // Does nothing when there is no clipboard service, no clip, or an item without
                // text. The cast assumes the state given to this constructor holds a String.
                clipboardManager?.primaryClip?.getItemAt(0)?.text?.toString()
                    ?.let { copiedAddress ->
                        @Suppress("UNCHECKED_CAST")
                        (stateMain as MutableState<String>).value = copiedAddress
                    }

                Unit
            }
        }
    }
}
