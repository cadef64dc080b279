/*
 * Helps the screen that edits one goods row of a document. The row arrives as Intent extras:
 * getOptions reads the switches and getObjects builds the State the screen keeps in a
 * MutableState. Every mutating helper replaces state.value with a copy instead of changing fields.
 * PresenceUpdater reloads stock when its timestamp changes, and ErrorChecker reports a shortage
 * when typed fields change. checkFields gates leaving the screen, getOutputIntent packs the edited
 * row back into extras, and the menu helpers show label items and start the camera through
 * activity-result launchers.
 */
package ru.pelsatro.documents.orderitem


import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.google.android.material.snackbar.Snackbar
import java.util.Date
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.Many
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.photo.CameraActivity
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.NumberError
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.Options
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.ScanLabelMode
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.State
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.documents.DrariLixContext

/** Внутренние функции OrderItemUi
 *
 */
abstract class OrderItemUtils {


    companion object {
        /**
         * Outcome of one label scan: whether the label was taken, an optional message, and whether
         * the row counts as complete.
         */
        data class LabelScanResult(
            val labelAccepted: Boolean,
            val msg: String?,
            val isCompleted: Boolean,
        )

        /**
         * The good's rest is loaded once per distinct timestamp; changing the good or storage
         * without a new timestamp does not reload it. The firm is passed to getRest only when the
         * isUseFirmInRests setting is on; otherwise null is passed.
         */
        @Composable
        fun PresenceUpdater(
            contextDrariLix: DrariLixContext, // Контекст мобис
            idDoc: String, // Товарный документ
            firm: Firm?, // Фирма
            storage: Storage?, // Склад
            isStorageInTable: Boolean, // Хранить склад в dt_документов
            good: Good, // Текущий товар
            timestamp: Long, // для обновления остатков
            onChanged: (presence: GoodRest) -> Unit // Остатки изменены
        ) {
            LaunchedEffect(timestamp) {
                contextDrariLix.dbModel.getRest(
                    good,
                    storage,
                    if (AgentSettings.isUseFirmInRests(contextDrariLix.db)) firm else null,
                    idDoc,
                    isStorageInTable
                ).run {
                    // onChanged runs inside the effect's coroutine, only after getRest has
                    // returned.
                    onChanged(this)
                }
            }
        }

        private val reInvalidCount by lazy { Regex("^0+([1-9]+)|[^\\d]") }

        /** Проверка корректности ввода количества
         *
         */
        @Composable
        fun ErrorChecker(
            good: Good,
            unit: GoodUnit,
            strCount: String?,
            count: Double?,
            strBonus: String?,
            bonus: Double?,
            strClientRest: String?,
            strClientFacing: String?,
            strPrice: String?,
            presence: GoodRest,
            isCheckPresence: Boolean,
            onError: (
                errorMsg: String,
                good: Good,
                unit: GoodUnit,
                bonus: Double?,
                isGoto: Boolean
            ) -> Unit,
        ) {
            // Only these five texts restart the check; a new presence or count with the same texts
            // is not rechecked until one of them changes.
            LaunchedEffect(strCount, strBonus, strClientRest, strClientFacing, strPrice) {
                // Count is taken in the chosen unit and scaled by its _coef, then bonus is added.
                // Example: rest 10, count 3 with _coef 4, no bonus gives 12, and 10 < 12 reports.
                // A rest that is not counted becomes Double.MAX_VALUE and never reports; a null
                // count skips the check.
                if (isCheckPresence && count != null &&
                    (restAmount(presence) ?: Double.MAX_VALUE) < count * unit._coef + (bonus ?: 0.00)
                )
                    // Nothing is reported when the stock suffices, so an earlier message is not
                    // withdrawn here.
                    onError(
                        "Не достаточно остатков, укажите кол-во бонусом",
                        good, unit, bonus, false
                    )
            }
        }

        /** The amount of a rest, or null when the rest is not counted. */
        fun restAmount(rest: GoodRest): Double? = when (rest) {
            is Countable -> rest.rest
            is Many -> rest.rest
            else -> null
        }

        /** A count as the editor shows it: empty for zero unless zero counts are shown. */
        fun countText(value: Double, isShowZero: Boolean): String =
            if (!isShowZero && value == 0.0) "" else Formatter.formatDoubleTrimZeros(value)

        /** The text of a number field checked: its value (null when empty) and the error to show. */
        fun parseNumber(context: Context, text: String): Pair<Double?, NumberError?> {
            // An empty field means no value and no error.
            if (text.isBlank()) return null to null
            // Surrounding spaces are dropped and a decimal comma is accepted, so " 1,5" gives 1.5.
            val value = text.trim().replace(',', '.').toDoubleOrNull()
            // Text that does not parse and a negative number get the same message.
            return if (value == null || value < 0) null to NumberError(context.getString(R.string.msgWrongNumber_agentdocs))
            else value to null
        }

        // A settings value names the field, else the string resource does
        private fun label(context: DrariLixContext, setting: String, res: Int): String =
            AgentSettings.getRight(context.db, setting, "")?.takeIf { it.isNotBlank() } ?: context.context.getString(res)

        /**
         * The bonus field's caption comes from the setting when it is not blank, otherwise from
         * the string resource.
         */
        fun labelBonus(context: DrariLixContext) = label(context, "НаименованиеПоляБонус", R.string.labelBonus)

        /** The editor's switches, from the extras the document screen puts in its intent. */
        fun getOptions(context: DrariLixContext, intent: Intent): Options = Options(
            isEditable = intent.getBooleanExtra("EDITABLE", true),
            isStorageEditable = intent.getBooleanExtra("STORAGE_EDITABLE", false),
            isStorageInTable = intent.getBooleanExtra("STORAGE_IN_TABLE", false),
            isPricetypeEditable = intent.getBooleanExtra("TYPE_PRICE_EDITABLE", true),
            isPriceEditable = intent.getBooleanExtra("PRICE_EDITABLE", true),
            isDiscountEditable = intent.getBooleanExtra("DISCOUNT_EDITABLE", true),
            isShowZeroCount = intent.getBooleanExtra("SHOW_ZERO_COUNT", false),
            isUseSeries = intent.getBooleanExtra("USE_SERIES", false),
            isUseStorage = intent.getBooleanExtra("USE_STORAGE", false),
            isUseBonus = intent.getBooleanExtra("USE_BONUS", true),
            isUseRest = intent.getBooleanExtra("USE_REST", true),
            isUseClientRest = intent.getBooleanExtra("USE_CLIENT_REST", true),
            isUseFacing = intent.getBooleanExtra("USE_CLIENT_FACING", true),
            isUseHistoryPlan = intent.getBooleanExtra("USE_HISTORY_PLAN", true),
            isUseDiscount = intent.hasExtra("DISCOUNT_ID"),
            isCheckClientRest = intent.getBooleanExtra("CHECK_CLIENT_REST", false),
            idTable = intent.getIntExtra("TABLE_ID", -1),
            idDoc = intent.getStringExtra("ID_DOC") ?: "",
            planExpr = intent.getStringExtra("PLAN") ?: "",
            history = intent.getStringExtra("HISTORY") ?: "",
            labelClientRest = label(context, "НаименованиеПоляОстаток", R.string.labelRest),
            labelClientFacing = label(context, "НаименованиеПоляФэйсинг", R.string.labelFacing),
            isCheckPresence = intent.getBooleanExtra("IS_CHECK_PRESENCE", false)
        )

        /** The row being edited, read from the intent (the good, its unit, prices and counts). */
        fun getObjects(context: DrariLixContext, intent: Intent): State {
            // The options are read again here, so they match what getOptions returns for the same
            // intent.
            val options = getOptions(context, intent)
            // Without a GOOD extra the row gets the empty good, not null.
            val good = intent.getStringExtra("GOOD")?.let { Good.load(it, context) } ?: Good.getEmpty(context)
            // The unit is looked up for this good; a missing UNIT_ID is passed as an empty id.
            val unit = GoodUnit.load(context, good.Id, intent.getStringExtra("UNIT_ID") ?: "")
            // Missing COUNT, BONUS and BASE_PRICE extras all read as 0.0.
            val count = intent.getDoubleExtra("COUNT", 0.0)
            val bonus = intent.getDoubleExtra("BONUS", 0.0)
            val priceBase = intent.getDoubleExtra("BASE_PRICE", 0.0)
            // Without CLIENT_ID a new Client is built from the same database instead of loading
            // one.
            val client = intent.getStringExtra("CLIENT_ID")?.let { Client.load(context.dbParams, context.db, it) }
                ?: Client(context.dbParams, context.db)
            // Arguments follow State's constructor order. A zero count shows empty unless
            // isShowZeroCount is on, while a zero bonus always shows empty. Client rest and facing
            // are empty when their extras are absent, so absent differs from 0. The shown price is
            // the base price times the unit's _coef: base 10 with _coef 6 shows "60". The row
            // starts with scan mode NONE.
            return State(options,
                Firm.load(intent.getStringExtra("FIRM") ?: "", context), client, good,
                Storage.load(intent.getStringExtra("STORAGE_ID") ?: "", context),
                countText(count, options.isShowZeroCount), count, intent.getStringExtra("COUNT_LAST"), null,
                countText(bonus, false), bonus, intent.getStringExtra("BONUS_LAST"), null,
                if (intent.hasExtra("CLIENT_REST")) Formatter.formatDoubleTrimZeros(intent.getDoubleExtra("CLIENT_REST", 0.0)) else "", null,
                if (intent.hasExtra("CLIENT_FACING")) Formatter.formatDoubleTrimZeros(intent.getDoubleExtra("CLIENT_FACING", 0.0)) else "", null,
                unit, PriceType.load(intent.getStringExtra("PRICE_TYPE_ID") ?: "", context),
                Discount.load(intent.getStringExtra("DISCOUNT_ID") ?: "", context),
                priceBase, Formatter.formatDoubleTrimZeros(priceBase * unit._coef), null,
                intent.getStringExtra("REQUISITES") ?: "",
                intent.getStringArrayExtra("SERIES") ?: emptyArray(), intent.getStringArrayExtra("OTHER_LABELS") ?: emptyArray(),
                false, Date().time, false, false, 0, false, "", null, ScanLabelMode.NONE, null)
        }

        /**
         * Same as getObjects, under the name the screen calls.
         */
        fun parseInputIntent(context: DrariLixContext, intent: Intent): State = getObjects(context, intent)

        /**
         * The extension compiles to the same JVM signature as the plain function above, so it
         * needs its own JVM name; the other extension forms follow the same pattern.
         */
        @JvmName("parseInputIntentOf")
        fun DrariLixContext.parseInputIntent(intent: Intent): State = getObjects(this, intent)

        /** Scanned labels join the row's labels (labels of other rows are refused); the count grows to cover them. */
        fun addScannedLabels(context: DrariLixContext, state: MutableState<State>, labels: Array<String>) {
            val current = state.value
            // Labels already held by other rows are collected only to name them in the error.
            val taken = labels.filter { it.isNotEmpty() && it in current.otherLabels }
            // The row keeps its own labels and gains the new ones, with empty codes and other
            // rows' labels skipped and duplicates dropped.
            val added = (current.labels.toList() + labels.filter { it.isNotEmpty() && it !in current.otherLabels }).distinct()
            // Count and bonus together are what the labels must fit into; null counts as 0.
            val total = (current.count ?: 0.0) + (current.bonus ?: 0.0)
            // The error changes only when some label was refused; otherwise the earlier error
            // stays.
            var next = current.copy(labels = added.toTypedArray(),
                error = if (taken.isEmpty()) current.error else context.context.getString(R.string.msgLabelTaken_agentdocs, taken.joinToString()))
            // The count grows so count plus bonus equals the number of labels, and it is never
            // lowered. Example: count 2, bonus 1, five labels gives count 4; the count error is
            // cleared because the value is now set by the code.
            if (added.size > total) {
                val count = (current.count ?: 0.0) + added.size - total
                next = next.copy(count = count, strCount = countText(count, current.options.isShowZeroCount), errorCount = null)
            }
            // Labels, error and count change in one assignment, so the screen sees them together.
            state.value = next
        }

        /** Labels are scanned in from now on (the external scanner's codes are added). */
        fun addLabels(state: MutableState<State>) {
            // The camera is not started here; the mode ADD and the in-progress flag decide how
            // later codes are handled.
            state.value = state.value.copy(isScanLabelsInProgress = true, modeScanLabel = ScanLabelMode.ADD)
        }

        @JvmName("addLabelsOf")
        fun MutableState<State>.addLabels() = addLabels(this)

        /** The good's messages from the Messages table, a dialog each. */
        fun showGoodMessages(context: Context, good: Good) {
            // Throws if no database is open. Reads the Messages rows for this good's id, and use
            // closes the cursor when done.
            Globals.CurrentDatabase!!.Database!!.rawQuery("SELECT Author, Body FROM Messages WHERE TableID=4 AND ObjectID=?", arrayOf(good.Id)).use {
                // One dialog per row, so several messages open several dialogs at once.
                while (it.moveToNext())
                    AlertDialog.Builder(context).setTitle("${context.getString(R.string.msgMessageFrom)} ${it.getString(0)}")
                        .setMessage(it.getString(1)).show()
            }
        }

        @JvmName("showGoodMessagesOf")
        fun Context.showGoodMessages(good: Good) = showGoodMessages(this, good)

        /** False, with the first error shown, while a field holds an invalid value or a required one is empty. */
        fun checkFields(context: DrariLixContext, state: MutableState<State>, view: View): Boolean {
            val s = state.value
            // The first field error wins, in the order count, bonus, price, client rest, facing.
            // Only if none is set is the client rest demanded, and only when both checking and use
            // of client rest are on and its text is blank.
            val error = listOfNotNull(s.errorCount, s.errorBonus, s.errorPrice, s.errorClientRest, s.errorClientFacing).firstOrNull()?.msg
                ?: if (s.options.isCheckClientRest && s.options.isUseClientRest && s.clientRest.isBlank())
                    context.context.getString(R.string.msgNeedClientRest_agentdocs, s.options.labelClientRest) else null
            if (error != null) {
                // The error is stored in the state and idxTab is set to 0, besides the snackbar.
                state.value = s.copy(error = error, idxTab = 0)
                Snackbar.make(view, error, Snackbar.LENGTH_LONG).show()
                return false
            }
            return true
        }

        @JvmName("checkFieldsOf")
        fun DrariLixContext.checkFields(state: MutableState<State>, view: View) = checkFields(this, state, view)

        /** The entered count and bonus are kept in the intent, so they are offered as the last values. */
        fun storeLastValues(intent: Intent, state: State) {
            // The raw typed texts are stored, not the parsed numbers; getObjects reads these same
            // keys back.
            intent.putExtra("COUNT_LAST", state.strCount)
            intent.putExtra("BONUS_LAST", state.strBonus)
        }

        @JvmName("storeLastValuesOf")
        fun Intent.storeLastValues(state: State) = storeLastValues(this, state)

        /** The result the document screen reads back for the row. */
        fun getOutputIntent(state: State): Intent = Intent().apply {
            // A null count or bonus is returned as 0.0.
            putExtra("COUNT", state.count ?: 0.0)
            putExtra("BONUS", state.bonus ?: 0.0)
            // Client rest and facing are written only when their text parses, with a comma taken
            // as the decimal point; otherwise the extra is left out.
            state.clientRest.replace(',', '.').toDoubleOrNull()?.let { putExtra("CLIENT_REST", it) }
            state.clientFacing.replace(',', '.').toDoubleOrNull()?.let { putExtra("CLIENT_FACING", it) }
            putExtra("UNIT_ID", state.unit.Id)
            putExtra("PRICE_TYPE_ID", state.priceType.Id)
            putExtra("BASE_PRICE", state.priceBase)
            putExtra("DISCOUNT_ID", state.discount.Id)
            putExtra("STORAGE_ID", state.storage.Id)
            putExtra("REQUISITES", state.requisites)
            // Labels go back under SERIES, the same key getObjects reads them from.
            putExtra("SERIES", state.labels)
            // Tells the document screen whether the row is to be deleted.
            putExtra("REMOVE", state.isRemovePressed)
        }

        @JvmName("getOutputIntentOf")
        fun State.getOutputIntent() = getOutputIntent(this)

        fun prepareOptionsMenu(menu: Menu, state: State, activity: Activity) {
            // The four label items show only when series are used and the row is editable; the
            // remove item needs only editable. Items missing from the menu are skipped.
            val labels = state.options.isUseSeries && state.options.isEditable
            for (id in intArrayOf(R.id.menuBarcodeAdd, R.id.menuBarcodeAddBad, R.id.menuBarcodeRemove, R.id.menuBarcodeRemoveAll))
                menu.findItem(id)?.isVisible = labels
            menu.findItem(R.id.menuRemove)?.isVisible = state.options.isEditable
        }

        @JvmName("prepareOptionsMenuOf")
        fun Menu.prepareOptionsMenu(state: State, activity: Activity) = prepareOptionsMenu(this, state, activity)

        // The camera scans labels and answers through the launcher
        private fun scan(activity: Activity, launcher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>) {
            // The camera is started for barcode scanning and returns its answer to the given
            // launcher.
            val intent = Intent(activity, CameraActivity::class.java).setAction("ru.drarilix.CameraActivity.SCAN_BARCODES")
            // FLAG_IMMUTABLE is required for pending intents on newer Android versions;
            // FLAG_UPDATE_CURRENT reuses the pending intent with request code 0 and updates it.
            val pending = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            launcher.launch(IntentSenderRequest.Builder(pending).build())
        }

        fun onOptionItemSelected(activity: Activity, context: DrariLixContext, state: MutableState<State>, item: MenuItem,
                                 launcherAdd: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
                                 launcherRemove: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
                                 onFinish: () -> Unit): Boolean {
            // Each scan first sets modeScanLabel, so the result handler can tell ADD, ADD_BAD and
            // REMOVE apart. Adding good and bad labels share launcherAdd. Removing the item and
            // removing all labels only raise a confirmation flag. Other items return false so the
            // caller can handle them.
            when (item.itemId) {
                R.id.menuRemove -> state.value = state.value.copy(isShowConfirmDeleteItemDlg = true)
                R.id.menuBarcodeAdd -> { state.value = state.value.copy(modeScanLabel = ScanLabelMode.ADD); scan(activity, launcherAdd) }
                R.id.menuBarcodeAddBad -> {
                    // A toast asks the user to scan with care before the bad-label scan starts.
                    Toast.makeText(activity, R.string.msgScanCarefully_agentdocs, Toast.LENGTH_LONG).show()
                    state.value = state.value.copy(modeScanLabel = ScanLabelMode.ADD_BAD); scan(activity, launcherAdd)
                }
                R.id.menuBarcodeRemove -> { state.value = state.value.copy(modeScanLabel = ScanLabelMode.REMOVE); scan(activity, launcherRemove) }
                R.id.menuBarcodeRemoveAll -> state.value = state.value.copy(isShowConfirmDeleteAllLabelsDlg = true)
                else -> return false
            }
            return true
        }

        @JvmName("onOptionItemSelectedOf")
        fun Activity.onOptionItemSelected(context: DrariLixContext, state: MutableState<State>, item: MenuItem,
                                          launcherAdd: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
                                          launcherRemove: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
                                          onFinish: () -> Unit) = onOptionItemSelected(this, context, state, item, launcherAdd, launcherRemove, onFinish)
    }
}
