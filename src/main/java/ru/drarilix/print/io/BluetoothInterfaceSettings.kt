/*
 * Lets the user pick a bonded Bluetooth device and a BluetoothOutputStream.Speed. The picked
 * values go back to the caller as the "CurrentDevice" and "Speed" extras of the result. Starting
 * values come from the saved instance state first, then from the launching Intent. On API 31 and
 * later, the BLUETOOTH_CONNECT permission has to be settled before the bonded devices are listed.
 * BluetoothInterfaceSettingsDialogListener writes into addressDevice, speed and
 * requestPermissionLauncher, then calls render so the list shows the new choice.
 */
package ru.drarilix.print.io

import android.Manifest.permission
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.ListView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.Log
import ru.drarilix.common.preferences.PreferenceViewItem
import ru.drarilix.common.preferences.PreferencesAdapter
import ru.drarilix.print.io.BluetoothOutputStream.Speed

@SuppressLint("MissingPermission")
class BluetoothInterfaceSettings : CommonMaterialActivity() {
    /**
     * Set in onCreate. render dereferences it with !!, so render must not run before onCreate has
     * built the list.
     */
    var viewList: ListView? = null
    var addressDevice: String = ""
    var speed: Speed = Speed.MIDDLE
    var devices = arrayOf<BluetoothDevice>()
    var items = arrayOf<PreferenceViewItem>()
    /**
     * Registered in a property initializer, so it exists before the activity starts. The callback
     * lists devices and re-renders whether the permission was granted or denied.
     */
    val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) {
            findDevices()
            render()
        }

    fun findDevices() {
        // Any Throwable leaves an empty device list. This includes the failure when
        // getDefaultAdapter() returns null on hardware without Bluetooth.
        devices = try {
            BluetoothAdapter.getDefaultAdapter().bondedDevices.toTypedArray()
        } catch (th: Throwable) {
            Log.logError(th)
            arrayOf()
        }
    }

    /**
     * Every exit path returns RESULT_OK with the current address and speed name. This includes the
     * Cancel button and the dialog listener's close actions.
     */
    override fun finish() {
        val data = Intent()
        data.putExtra("CurrentDevice", addressDevice)
        data.putExtra("Speed", speed.name)
        setResult(RESULT_OK, data)
        super.finish()
    }

    /**
     * Uses the same keys that onCreate reads back, so a recreated activity keeps its selection.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("CurrentDevice", addressDevice)
        outState.putString("Speed", speed.name)
    }

    /**
     * Запрос имени устройства и скорости
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Выбор устройства
        setTitle("${resources.getText(R.string.app_name_main)} - Bluetooth")

        //Список
        viewList = ListView(this).also { it.setOnItemClickListener { _, _, position, _ -> items[position].onClick() } }

        //Создаем окно
        setContentView(viewList!!)
        // This first render runs before addressDevice and speed are restored, so it shows the
        // defaults. A later render, including the one in onResume, shows the restored values.
        render()

        //Восстанавливаем параметры
        //Имя устройства
        addressDevice = savedInstanceState?.getString("CurrentDevice") ?: intent.getStringExtra("CurrentDevice") ?: ""
        //Скорость соединения
        speed = try {
            // Saved state wins over the Intent. For example, "LOW" gives Speed.LOW, while an
            // unknown name such as "FAST" makes valueOf throw and falls back to MIDDLE.
            Speed.valueOf(savedInstanceState?.getString("Speed") ?: intent.getStringExtra("Speed") ?: "MIDDLE")
        } catch (e: IllegalArgumentException) {
            Speed.MIDDLE
        }

        // API >= 31
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Проверяем, выдано ли разрешение
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                //Если доступна то сразу формируем список
                findDevices()
                render()
            } else {
                // When the platform advises explaining the request, a non-cancelable dialog forces
                // a choice. OK asks for the permission, and Cancel finishes the activity with the
                // current values.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        permission.BLUETOOTH_CONNECT
                    )
                ) {
                    //Объясняем, зачем нужен допуск, и запрашиваем его
                    AlertDialog.Builder(this).also {
                        it.setMessage(R.string.bluetoothRequiredForPrinting)
                        it.setCancelable(false)
                        it.setPositiveButton(R.string.ok) { _, _ ->
                            requestPermissionLauncher.launch(permission.BLUETOOTH_CONNECT)
                        }
                        it.setNegativeButton(R.string.cancel) { _, _ ->
                            finish()
                        }
                    }.show()
                } else {
                    // Request permission
                    // It is then handled in callback requestPermissionLauncher
                    requestPermissionLauncher.launch(permission.BLUETOOTH_CONNECT)
                }
            }
        }
        // API < 31
        else {
            //Cтаные версии загружаем сразу
            findDevices()
            render()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-renders on every return to the foreground, for example after leaving the app details
        // screen.
        render()
    }

    fun render() {
        // items and the adapter are replaced together. The click listener indexes items by list
        // position, so the two must always describe the same rows.
        items = arrayOf(
            // Устройство
            DevicePreferenceItem(this),
            // Скорость
            SpeedPreferenceItem(this)
        )
        viewList!!.adapter = PreferencesAdapter(items)
    }
}
