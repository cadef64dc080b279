package ru.drarilix.catalog.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.huawei.R

/**
 * Composable body chosen by classId.
 */
class LoginScreenBody(
    private val classId: Int,
    private val state: MutableState<*>,
    private val router: Router,
) {
    @Composable
    operator fun invoke() {
        val router = this.router
        val state = this.state
        // back to the main page under the sign-in (opening it anew would bring back its saved stack, the sign-in too)
        val toMainPage = { if (!router.navController.popBackStack("MainPage", false)) router.navController.navigate("MainPage", router.onNavigateTo()) }
        // classId выбирает тело: 0 — содержимое экрана входа, иначе — Content
        when (this.classId) {
            0 -> {
                // Fills the whole screen, scrolls vertically and insets the content by 8 dp;
                // places children 16 dp apart.
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(stringResource(R.string.login_prompt), Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
                    // state must hold a LoginScreen.State, or this cast throws ClassCastException.
                    PhoneUi(
                        Modifier, (state.value as LoginScreen.State).phoneOld,
                        {
                            // "later": the phone is asked again at the next start
                            TextButton(onClick = {
                                AppPreferences(false).globalPreferences.edit().putBoolean("LoginPostponed", true).apply()
                                toMainPage()
                            }) { ComposableSingletons.LoginLaterButtonText(this) }
                        },
                        { toMainPage() }, { toMainPage() }
                    )
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                loginScreenContent(state as MutableState<Controller.MainState>, router)
            }
        }
    }
}
