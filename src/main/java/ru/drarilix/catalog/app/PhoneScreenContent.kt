/*
 * Shows the phone entry UI centred in a padded full-screen box, with the stored old phone and a
 * top bar. One callback opens the profile page. The other returns to the main page, but only when
 * the main state has a database selected.
 */
package ru.drarilix.catalog.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.app.profile.PhoneScreen

@Composable
fun PhoneScreenContent(
    state: MutableState<PhoneScreen.State>,
    router: Router,
    stateMain: MutableState<Controller.MainState>
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(all = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        PhoneUi(
            Modifier,
            state.value.phoneOld,
            { PhoneScreenTopBar() },
            {
                router.navigate("ProfilePage")
            },
            {
                stateMain.value.dbParams?.let {
                    // With inclusive false, MainPage itself stays on top; if MainPage is not on
                    // the back stack, nothing is popped.
                    router.navController.popBackStack("MainPage", false)
                }
            }
        )
    }
}
