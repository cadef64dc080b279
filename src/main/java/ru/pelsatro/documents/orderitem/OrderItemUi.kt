package ru.pelsatro.documents.orderitem

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.core.text.HtmlCompat
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.NumberError
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.Options
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.ScanLabelMode
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.State

/** The order-line editor: count, bonus, client rest and facing, price, the good's rest, its labels and the delete dialogs. */
object OrderItemUi {

    @Composable
    fun Content(db: DrariLixContext, state: MutableState<State>, onClose: () -> Unit) {
        val s = state.value
        val options = s.options
        val editable = options.isEditable
        OrderItemUtils.PresenceUpdater(db, options.idDoc, s.firm, s.storage, options.isStorageInTable, s.good, s.timestamp) {
            state.value = state.value.copy(presence = it)
        }
        s.presence?.let { presence ->
            OrderItemUtils.ErrorChecker(s.good, s.unit, s.strCount, s.count, s.strBonus, s.bonus, s.clientRest, s.clientFacing,
                s.strPrice, presence, options.isCheckPresence) { msg, _, _, _, _ -> state.value = state.value.copy(error = msg) }
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            if (options.isUseSeries)
                TabRow(selectedTabIndex = s.idxTab) {
                    Tab(s.idxTab == 0, { state.value = state.value.copy(idxTab = 0) }, text = { Text(stringResource(R.string.main)) })
                    Tab(s.idxTab == 1, { state.value = state.value.copy(idxTab = 1) },
                        text = { Text("${stringResource(R.string.labels)} (${s.labels.size})") })
                }
            if (s.idxTab == 0) {
                Text(s.good.Descr, style = MaterialTheme.typography.titleMedium)
                NumberInput("count", "${stringResource(R.string.labelCount)}, ${s.unit.Descr}", s.strCount, s.errorCount, editable) { t, v, e ->
                    state.value = state.value.copy(strCount = t, count = v, errorCount = e, error = null)
                }
                if (options.isUseBonus)
                    NumberInput("bonus", OrderItemUtils.labelBonus(db), s.strBonus, s.errorBonus, editable) { t, v, e ->
                        state.value = state.value.copy(strBonus = t, bonus = v, errorBonus = e, error = null)
                    }
                ClientRestRowPortrait(options, s.unit, s.clientRest, s.errorClientRest, s.clientFacing, s.errorClientFacing,
                    { t -> state.value = state.value.copy(clientRest = t, errorClientRest = OrderItemUtils.parseNumber(db.context, t).second) },
                    { t -> state.value = state.value.copy(clientFacing = t, errorClientFacing = OrderItemUtils.parseNumber(db.context, t).second) },
                    { state.value = state.value.copy(error = null) })
                NumberInput("price", stringResource(R.string.labelPrice), s.strPrice, s.errorPrice, editable && options.isPriceEditable) { t, v, e ->
                    val current = state.value
                    state.value = current.copy(strPrice = t, errorPrice = e,
                        priceBase = if (v != null && current.unit._coef != 0.0) v / current.unit._coef else current.priceBase)
                }
                if (options.isUseRest)
                    // A unit without a positive coefficient counts as the base unit, as in Formatter.formatGoodBaseCount.
                    s.presence?.let { OrderItemUtils.restAmount(it) }?.let {
                        Text("${stringResource(R.string.labelRest)}: ${Formatter.formatDoubleTrimZeros(it / (s.unit._coef.takeIf { c -> c > 0.0 } ?: 1.0))}")
                    }
                s.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("error")) }
            } else {
                s.labels.forEach { Text(it) }
                if (s.modeScanLabel != ScanLabelMode.NONE)
                    Row {
                        Text(stringResource(R.string.labelScanLabels_agentdocs), Modifier.padding(8.dp))
                        Button({ state.value = state.value.copy(isScanLabelsInProgress = false, modeScanLabel = ScanLabelMode.NONE) }) {
                            Text(stringResource(R.string.labelFinish_agentdocs), maxLines = 1)
                        }
                    }
            }
        }
        if (s.isShowConfirmDeleteItemDlg)
            ConfirmDeleteItemDlg(state, onClose)
        if (s.isShowConfirmDeleteAllLabelsDlg)
            AlertDialog(onDismissRequest = { state.value = state.value.copy(isShowConfirmDeleteAllLabelsDlg = false) },
                confirmButton = {
                    TextButton({ state.value = state.value.copy(isShowConfirmDeleteAllLabelsDlg = false, labels = emptyArray()) }) {
                        Text(stringResource(R.string.yes))
                    }
                },
                dismissButton = { TextButton({ state.value = state.value.copy(isShowConfirmDeleteAllLabelsDlg = false) }) { Text(stringResource(R.string.no)) } },
                title = { Text(stringResource(R.string.msgDeleteAllLabels_agentdocs)) })
    }

    /** The question before the line is deleted: yes marks the line removed and runs onOk (the editor closes). */
    @Composable
    fun ConfirmDeleteItemDlg(state: MutableState<*>, onOk: () -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val st = state as MutableState<State>
        AlertDialog(onDismissRequest = { st.value = st.value.copy(isShowConfirmDeleteItemDlg = false) },
            confirmButton = {
                TextButton({
                    st.value = st.value.copy(isShowConfirmDeleteItemDlg = false, isRemovePressed = true)
                    onOk()
                }) { Text(stringResource(R.string.yes)) }
            },
            dismissButton = { TextButton({ st.value = st.value.copy(isShowConfirmDeleteItemDlg = false) }) { Text(stringResource(R.string.no)) } },
            title = { Text(stringResource(R.string.deleteItem)) })
    }

    /** The good's long description (HTML; character 15 breaks lines), when it has one. */
    @Composable
    fun LongDescrRow(context: Context, good: Good) {
        val text = good.internalProps.longDescr
        if (text.isNotEmpty())
            Text(HtmlCompat.fromHtml(text.replace(15.toChar().toString(), "<br>"), HtmlCompat.FROM_HTML_MODE_COMPACT).toString(),
                Modifier.padding(top = 8.dp).testTag("longDescr"), style = MaterialTheme.typography.bodySmall)
    }

    /**
     * The client's rest and facing side by side (portrait), each shown only where the options use it;
     * a change hands the text on and clears the line's error.
     */
    @Composable
    fun ClientRestRowPortrait(options: Options, unit: GoodUnit, firstValue: String, firstError: NumberError?,
                              secondValue: String, secondError: NumberError?, onFirstChange: (String) -> Unit,
                              onSecondChange: (String) -> Unit, onClearError: () -> Unit) {
        Row(Modifier.fillMaxWidth()) {
            if (options.isUseClientRest)
                NumberInput("clientRest", "${options.labelClientRest}, ${unit.Descr}", firstValue, firstError, options.isEditable,
                    Modifier.weight(1f)) { t, _, _ -> onFirstChange(t); onClearError() }
            if (options.isUseFacing)
                NumberInput("clientFacing", options.labelClientFacing, secondValue, secondError, options.isEditable,
                    Modifier.weight(1f)) { t, _, _ -> onSecondChange(t); onClearError() }
        }
    }

    // One number field; its text is checked on each change
    @Composable
    private fun NumberInput(tag: String, label: String, text: String, error: NumberError?, enabled: Boolean,
                            modifier: Modifier = Modifier.fillMaxWidth(), onChange: (String, Double?, NumberError?) -> Unit) {
        val context = LocalContext.current
        OutlinedTextField(text, { t -> OrderItemUtils.parseNumber(context, t).let { (v, e) -> onChange(t, v, e) } },
            modifier.testTag(tag), enabled = enabled, singleLine = true,
            label = { Text(label) }, isError = error != null,
            supportingText = error?.let { { Text(it.msg) } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
    }
}
