package ru.drarilix.multiversion.preferences

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.huawei.R
import ru.belrorex.activity.decor.DecorActivity
import com.huawei.hms.push.AgentSettings
import ru.drarilix.catalog.ui.theme.DrariLixTheme
import ru.drarilix.multiversion.Globals
import ru.pelsatro.app.MainForm
import ru.drarilix.print.FRSettingsActivity

/** Main settings screen: the language, theme and text size screen, then the screens of the other settings. */
@Composable
fun MainSettingsActivityUI() = DrariLixTheme { MainSettingsContent() }

/** External devices screen: printer, cash register and barcode scanner settings. */
@Composable
fun ExternalDevicesSettingsActivityUI() = DrariLixTheme { ExternalDevicesContent() }

/** Title bar of the appearance (colours) screen. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar() {
    TopAppBar(
        title = { Text(stringResource(R.string.appearance)) },
        navigationIcon = { Image(painterResource(R.drawable.colors), "", Modifier.padding(8.dp)) }
    )
}

/** A row that opens the screen of intent (screens still out of the build are named by class name). */
@Composable
private fun SettingsItem(text: Int, intent: Intent) = SettingsItem(stringResource(text), intent)

/**
 * A PasswordProtected screen gets the current database's settings password in the Password extra,
 * which it asks for before it lets the user in.
 */
@Composable
private fun SettingsItem(text: CharSequence, intent: Intent) {
    val context = LocalContext.current
    val start = Intent(intent)
    if (start.getBooleanExtra("PasswordProtected", false))
        Globals.CurrentDatabase?.let { start.putExtra("Password", AgentSettings.getSettingsPassword(it.Database)) }
    ListItem(
        headlineContent = { Text(text.toString()) },
        modifier = Modifier.clickable(onClick = SettingsItemStartActivity(context, start))
    )
}

@Composable
internal fun MainSettingsContent() {
    val context = LocalContext.current
    Scaffold { padding ->
        Column(Modifier.padding(padding)) {
            SettingsItem(R.string.decorSettings, Intent(context, DecorActivity::class.java))
            SettingsItem(R.string.externalDevices, Intent(context, ExternalDevicesSettingsActivity::class.java))
            // the settings block of the MainForm (either edition) that opened the screen, with its intents
            val items = (Globals.mainForm as? MainForm)?.menuItems.orEmpty()
            listOf(R.drawable.setup_db, R.drawable.setup_printer, R.drawable.setup_fr, R.drawable.scanner_barcode, R.drawable.deviceid,
                R.drawable.info, R.drawable.colors, R.drawable.software_update, R.drawable.connect)
                .mapNotNull { items[it.toString()] }.forEach { SettingsItem(it.title, it.intent) }
        }
    }
}

@Composable
internal fun ExternalDevicesContent() {
    val context = LocalContext.current
    Scaffold { padding ->
        Column(Modifier.padding(padding)) {
            SettingsItem(R.string.printer, Intent().setClassName(context, "ru.drarilix.print.PrinterSettingsActivity").putExtra("PasswordProtected", true))
            SettingsItem(R.string.cashRegister, Intent(context, FRSettingsActivity::class.java).putExtra("PasswordProtected", true))
            SettingsItem(R.string.barcodeScanner, Intent(context, ExternalBarcodeScannerSettingsActivity::class.java).putExtra("PasswordProtected", true))
        }
    }
}
