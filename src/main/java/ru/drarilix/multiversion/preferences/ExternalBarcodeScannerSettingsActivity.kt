/*
 * Lets the user set up an external Bluetooth barcode scanner and test it against the expected FNC1
 * key sequence. Saved preferences are loaded into an immutable SettingsState in onCreate, and
 * every later change goes through setState, which stores the new copy in _state and then redraws
 * every view from it. Bluetooth device picks, check-box toggles and scans each build a modified
 * copy of the current state and pass it back to setState. The barcode listener is attached in
 * onResume and detached in onPause, so scans are only handled while the screen is in the
 * foreground, and finish writes the final state back to the "Global" preferences.
 */
package ru.drarilix.multiversion.preferences

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.internal.http.deserialize
import okhttp3.internal.http.keyEventsToString
import okhttp3.internal.http.serialize

import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.huawei.databinding.ScannerSettingsBinding
import ru.drarilix.common.Log
import ru.drarilix.communication.AuthTokenStore
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeChar
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource

class ExternalBarcodeScannerSettingsActivity : DrariLixMaterialActivity() {

    /**
     * Each of the three strings is built by joining, in order, the results of
     * AuthTokenStore.pressKey for the listed numbers.
     */
    val controller = AuthTokenStore().apply {
        header = arrayOf(
            AuthTokenStore.pressKey(29), AuthTokenStore.pressKey(30), AuthTokenStore.pressKey(31),
        ).joinToString("")
        payload = arrayOf(
            AuthTokenStore.pressKey(8), AuthTokenStore.pressKey(9), AuthTokenStore.pressKey(10),
            AuthTokenStore.pressKey(11),
        ).joinToString("")
        deviceKey = arrayOf(
            AuthTokenStore.pressKey(12), AuthTokenStore.pressKey(13), AuthTokenStore.pressKey(14),
            AuthTokenStore.pressKey(15), AuthTokenStore.pressKey(16), AuthTokenStore.pressKey(7),
            AuthTokenStore.pressKey(12), AuthTokenStore.pressKey(13), AuthTokenStore.pressKey(14),
            AuthTokenStore.pressKey(15), AuthTokenStore.pressKey(16), AuthTokenStore.pressKey(7),
            AuthTokenStore.pressKey(11),
        ).joinToString("")
    }

    private lateinit var binding : ScannerSettingsBinding
    /**
     * Set once in onCreate before any listener can fire; getState reads it before that point would
     * throw, because the property is lateinit.
     */
    private lateinit var _state : SettingsState

    fun getState() = _state

    /**
     * Saves the state after super.finish() returns, and commit writes synchronously, so the values
     * are on disk by the time finish returns. The FNC1 events are stored with serialize so that
     * onCreate can read them back with deserialize.
     */
    override fun finish() {
        super.finish()
        val info = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)

        val state = getState()

        val editor = info.edit()
        editor.putBoolean("UseExternalBarcodeScanner", state.isUseExternalBarcodeScanner)
        editor.putString("ExternalBarcodeScannerDeviceAddress", getState().currentDeviceAddress)
        editor.putString("ExternalBarcodeScannerDeviceName", getState().currentDeviceName)
        editor.putString("ExternalBarcodeScannerFnc1", serialize(getState().keyEventsFnc1))
        editor.commit()
    }

    /**
     * A single instance is kept so that onPause detaches the same object that onResume attached.
     */
    private val listenerBarcode = GoodsActivityListenerBarcode(this)

    val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // Runs onResume again once the user answers the permission prompt, which re-attaches
            // the barcode listener; the device list is not opened and needs another tap.
            onResume()
        }

    class BluetoothDeviceUserFriendly(val address: String, val name: String) {
        /**
         * ArrayAdapter shows each row using toString, so the list shows only the device name,
         * which is empty for an unnamed device.
         */
        override fun toString(): String {
            return name
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Прервать активность, если пользователь отменит ввод пароля.
        lifecycleScope.launch(Dispatchers.Main) {
            // If the check fails the activity is closed, and the settings screen below it is never
            // used.
            val passwordIn : String? = intent.getStringExtra("Password")
            if (!Log.checkPassword(this@ExternalBarcodeScannerSettingsActivity, passwordIn)) {
                this@ExternalBarcodeScannerSettingsActivity.finish()
            }
        }

        binding = ScannerSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ///////////////////////////////////////////////////////////////////////////////////////////
        // Прочитать текущее состояние

        val info = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)

        // getBoolean throws if the key holds a value of another type, so any exception falls back
        // to the default.
        val stateUseExternalBarcodeScanner =
            try { info.getBoolean("UseExternalBarcodeScanner", false) }
            catch (ex : Exception) { false }

        val stateCurrentDeviceName =
            try { info.getString("ExternalBarcodeScannerDeviceName", "") }
            catch (ex : Exception) { "" }

        val stateCurrentDeviceAddress =
            try { info.getString("ExternalBarcodeScannerDeviceAddress", "") }
            catch (ex : Exception) { "" }

        // ASCII 29 это Group Separator, он же GS1, он же FNC1
        val stateFnc1Value =
            try { info.getString("ExternalBarcodeScannerFnc1", "C(0029)") }
            catch (ex : Exception) { "" }

        // Инициализация состояния
        val state0 = SettingsState(
            isUseExternalBarcodeScanner = stateUseExternalBarcodeScanner,
            currentDeviceName = stateCurrentDeviceName!!,
            currentDeviceAddress = stateCurrentDeviceAddress!!,
            keyEventsFnc1 = deserialize(stateFnc1Value!!),
            barcodeExpected = "",
            barcodeScanned = null,
            isCheckFailed = false,
            checkResult = null,
        )

        setState(state0)

        // On API 31 and later the list opens only if BLUETOOTH_CONNECT is already granted;
        // otherwise the handler asks for it, with an explanation first if the system suggests one,
        // and returns without showing devices.
        binding.itemBluetoothDevice.setOnClickListener {
            // Для API >= 31 запрашиваем разрешение BLUETOOTH_CONNECT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                when (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_CONNECT)) {
                    PackageManager.PERMISSION_GRANTED -> {
                        // Ничего не надо делать, работаем дальше
                    }
                    else -> {
                        if (this.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                            val alert = androidx.appcompat.app.AlertDialog.Builder(this).apply {
                                setMessage(R.string.bluetoothRequiredForPrinting)
                                setCancelable(false)
                                setPositiveButton(R.string.ok) { _, _ ->
                                    requestPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
                                }
                                setNegativeButton(R.string.cancel) { _, _ ->
                                }
                            }
                            alert.show()
                            return@setOnClickListener
                        } else {
                            // Запрашиваем разрешение на использование Bluetooth
                            requestPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
                            return@setOnClickListener
                        }
                    }
                }
            }

            // Только спаренные Bluetooth устройства
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // A missing adapter or a null bonded set both give an empty list, which leads to the
            // "no devices" message below.
            val bd1 : Array<BluetoothDevice> =
                if (bluetoothAdapter == null) arrayOf()
                else bluetoothAdapter.bondedDevices?.toList()?.filterNotNull()?.toTypedArray() ?: arrayOf()

            val items = ArrayList<BluetoothDeviceUserFriendly>(bd1.size)
            for (bd2 in bd1) {
                val name = bd2.name ?: ""
                val item = BluetoothDeviceUserFriendly(bd2.address, name)
                items.add(item)
            }

            val adapterItem = ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, items)

            val typedValue = TypedValue()
            // Exactly one of the two builders is non-null: the Material builder when the theme
            // resolves actionBarStyle, and the plain platform builder otherwise.
            val isMaterialTheme = theme.resolveAttribute(R.attr.actionBarStyle, typedValue, true)
            val materialBuilder : MaterialAlertDialogBuilder? =
                if (isMaterialTheme) MaterialAlertDialogBuilder(this) else null
            val plainBuilder : AlertDialog.Builder? =
                if (isMaterialTheme) null else AlertDialog.Builder(this)

            if (items.size == 0) {
                val msg = "Нет устройств Bluetooth"
                if (materialBuilder != null) {
                    materialBuilder.setMessage(msg)
                } else {
                    plainBuilder?.setMessage(msg)
                }
            } else {
                // Stays -1 when the saved address is not among the paired devices, so no row is
                // preselected.
                var selectedItem = -1
                for ((idx2, item2) in items.withIndex()) {
                    if (item2.address == this.getState().currentDeviceAddress) {
                        selectedItem = idx2
                        break
                    }
                }

                val l = DialogInterface.OnClickListener { dlg, which ->
                    dlg.dismiss()
                    val selectedAddress = items[which].address

                    // Picking a device clears isCheckFailed, so the test-result text turns green
                    // again, although the previous checkResult text stays until the next scan.
                    this.setState(this.getState().copy(
                        currentDeviceAddress = selectedAddress,
                        currentDeviceName = items[which].name,
                        isCheckFailed = false
                    ))
                }

                if (materialBuilder != null) {
                    materialBuilder.setSingleChoiceItems(adapterItem, selectedItem, l)
                } else {
                    plainBuilder?.setSingleChoiceItems(adapterItem, selectedItem, l)
                }
            }

            // Only one builder exists, so either the Material dialog is created and shown, or the
            // plain builder shows its own dialog.
            val dialog = materialBuilder?.create()
            dialog?.show()
            if (dialog == null) {
                plainBuilder!!.show()
            }
        }

        binding.checkScanner.let {
            // Writes the new value to preferences at once instead of waiting for finish. setState
            // only sets isChecked when the value differs, so calling it here does not fire this
            // listener a second time.
            it.setOnCheckedChangeListener { compoundButton, isChecked ->
                run {
                    val info = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)

                    val editor = info.edit()
                    editor.putBoolean("UseExternalBarcodeScanner", isChecked)
                    editor.commit()
                    setState(getState().copy(isUseExternalBarcodeScanner = isChecked))
                }
            }
        }

        // Tapping the row flips the flag through setState. That changes the check box, which fires
        // the listener above, so the new value is also committed to preferences.
        binding.itemUseScanner.setOnClickListener {
            val state = getState()
            val isNewLinenComment = !getState().isUseExternalBarcodeScanner
            this.setState(state.copy(isUseExternalBarcodeScanner = isNewLinenComment))
        }
    }

    /**
     * Attaching here pairs with detaching in onPause, and the permission callback above calls this
     * method directly as well.
     */
    override fun onResume() {
        super.onResume()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) // отключает появление клавиатуры

        // Подключиться, чтобы получать сканированный штрих-код.
        ExternalBarcodeSource.attachBarcodeListener(listenerBarcode)
    }

    override fun onPause() {
        super.onPause()

        // Отключиться, чтобы не получать сканированный штрих-код.
        ExternalBarcodeSource.detachBarcodeListener(listenerBarcode)
    }

    /**
     * _state is assigned before the views are touched, so a listener fired while updating the
     * check box already reads the new state through getState.
     */
    fun setState(state : SettingsState) {
        _state = state
        binding.textBluetoothDeviceValue.updateText(state.currentDeviceName)

        // Менять флажок только при изменении значения
        binding.checkScanner.apply {
            if (isChecked != state.isUseExternalBarcodeScanner) {
                isChecked = state.isUseExternalBarcodeScanner
            }
        }

        val fnc1String = keyEventsToString(state.keyEventsFnc1, false)
        val fnc1StringDescription = keyEventsToString(state.keyEventsFnc1, true)
        // If the description form (true flag) is empty, nothing is shown. Otherwise the plain form
        // is quoted and followed by the description in parentheses.
        val fnc1Text = if (fnc1StringDescription.isEmpty()) "" else "\"${fnc1String}\" (${fnc1StringDescription})"
        binding.textValueFnc1.updateText(fnc1Text)

        // Принятие сканированного штрих-кода
        val barcodeSrc = state.barcodeScanned?.keyEvents ?: arrayOf<BarcodeChar>()
        val barcodeStr = keyEventsToString(barcodeSrc, false)
        // Empty until a scan arrives, because barcodeScanned starts as null and gives an empty
        // array.
        val barcodeAcceptedStr = if (barcodeStr.length > 0) {
            "Должно быть отсканировано: ${state.barcodeExpected}.\nФактически отсканировано: ${barcodeStr}"
        } else {
            ""
        }
        binding.textScanned.updateText(barcodeAcceptedStr)

        // Результат проверки сравнивания указанного в значении "FNC1" и сканированного
        val isCheckFailed = state.isCheckFailed
        val checkResult = state.checkResult
        // checkResult is null until the first scan, so the result line stays blank and only its
        // color is set.
        val checkResultStr = if (checkResult != null) {
            if (isCheckFailed)
                "Сканер настроен неверно. ${checkResult}"
            else
                "Сканер настроен правильно. ${checkResult}"
        }
        else
            ""
        binding.textTestResult.updateText(checkResultStr)

        val textColor = if (isCheckFailed) Color.RED else resources.getColor(R.color.unigreen)
        binding.textTestResult.setTextColor(textColor)
    }

    /**
     * Extends Handler on the main looper, so a scan reported on any thread is handled on the UI
     * thread through handleMessage.
     */
    inner class GoodsActivityListenerBarcode(private val activity: ExternalBarcodeScannerSettingsActivity) : Handler(Looper.getMainLooper()), BarcodeListener {
        /** A scan from the barcode source is handed to the main looper as a message holding it. */
        override fun onBarcodeScanned(barcode: Barcode) {
            sendMessage(obtainMessage(0, barcode))
        }

        override fun handleMessage(msg: Message) {
            // obj always carries the Barcode put there by onBarcodeScanned, with message code 0.
            val barcode = msg.obj as Barcode

            lifecycleScope.launch(Dispatchers.Main) {
                val state = activity.getState()

                // The expected text is rebuilt from the current FNC1 events on every scan, so a
                // changed FNC1 value applies to the next test straight away.
                val barcodeExpected = keyEventsToString(state.keyEventsFnc1, false)
                val barcodeChars = barcode.keyEvents ?: arrayOf<BarcodeChar>()
                val barcodeString = keyEventsToString(barcodeChars, false)

                // This is an exact string match: if FNC1 renders as the single group-separator
                // character and the scan renders the same single character, the check passes; any
                // extra or missing character fails it and shows both strings.
                val matchResult = barcodeExpected == barcodeString
                val resultText = if (matchResult)
                    "Совпадение."
                else
                    "Нет совпадения!\nДолжно быть отсканировано: ${barcodeExpected}.\nФактически отсканировано: ${barcodeString}"

                // The scan, the expected text and the verdict are stored together, so setState
                // redraws the scanned line and the colored result in one pass.
                activity.setState(state.copy(
                    barcodeScanned = barcode,
                    barcodeExpected = barcodeExpected,
                    isCheckFailed = !matchResult,
                    checkResult = resultText,
                ))
            }
        }
    }
}

/** Sets the text only when it differs, like the check box above, so an unchanged line is not redrawn. */
private fun TextView.updateText(value: String) {
    if (text.toString() != value) text = value
}
