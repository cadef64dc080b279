/*
 * Builds an editable list of device connection settings from a JSON object and returns the edited
 * JSON string under DEVICE_SETTINGS when the user leaves. onCreate takes settings from saved
 * state, the launching intent or the native driver. It asks the driver for the choices of several
 * settings and fills options, which OptionItemArrayAdapter displays. The device item holds one
 * address string whose meaning depends on the selected port, and tapping it opens a screen for
 * that transport whose result updates the address. serializeSettings writes every option back into
 * the same settings object and runs before leaving, before opening a sub-screen and when state is
 * saved.
 */
package ru.obvonex.drivers10.fptr.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.drivers10.fptr.Fptr;
import ru.drarilix.catalog.huawei.R;

public class SettingsActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, FolderChooserDialog.FolderCallback {

    /**
     * This flag is static and is false while a folder chooser is showing, so only one opens at a
     * time. It is set back to true when the chooser closes.
     */
    public static boolean showChoosePath = true;

    /**
     * Items in display order; onItemClick indexes this list directly with the clicked row
     * position, so it has to match the adapter rows one to one.
     */
    public ArrayList<OptionItem> options = null;
    /**
     * Choices returned by the driver for BaudRate; they are passed to the serial-port screen as a
     * JSON string.
     */
    public JSONArray baudRateList = null;
    /**
     * Working copy of all settings. serializeSettings only overwrites keys, so keys that have no
     * option are returned unchanged.
     */
    public JSONObject settings;
    public OptionItemArrayAdapter optionsAdapter;
    public OptionItemSpinner optionPort;
    public OptionItemDevice optionDevice;
    /**
     * Last port label seen by onContentChanged, used to detect that the port changed.
     */
    public String LabelPort = "";

    public void ChooseFolderClick(View view) {
        if(showChoosePath) {
            new FolderChooserDialog.Builder(view.getContext())
                    .initialPath(Environment.getExternalStorageDirectory().toString()) // changes initial path, defaults to external storage directory
                    .tag("optional-identifier")
                    .show(getSupportFragmentManager());
            showChoosePath = false;
        }
    }

    /** The chosen folder becomes the scripts path (LibraryPath). */
    @Override
    public void onFolderSelection(FolderChooserDialog dialog, java.io.File folder) {
        showChoosePath = true;
        // Every folder-chooser item gets the path, then the adapter redraws so the new value
        // shows.
        for (OptionItem option : options) {
            if (option instanceof OptionItemLineChooseFolder) {
                ((OptionItemLineChooseFolder) option).edit = folder.getAbsolutePath();
            }
        }
        optionsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFolderChooserDismissed(FolderChooserDialog dialog) {
        showChoosePath = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fptr_settings_activity);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            // With no saved state, the launch extras are used, so a caller can pass in the current
            // settings under DEVICE_SETTINGS.
            savedInstanceState = getIntent().getExtras();
        }

        try {
            // A missing bundle or key, or JSON that cannot be parsed, leaves settings null, and
            // the driver's own settings are then loaded below.
            settings = new JSONObject(savedInstanceState.getString("DEVICE_SETTINGS"));
        } catch (JSONException | NullPointerException ignored) {
        }

        this.options = new ArrayList<>();

        // The driver instance is used only while the list is built and is released by destroy
        // before the adapter is created.
        Fptr fptr = new Fptr(this.getApplication());
        if (settings == null) {
            try {
                settings = new JSONObject(fptr.fptrNative.getSettings(fptr.nativePtr));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        //Загружаем возможные скорости
        try {
            // Each lookup puts a setting name into parameter 65652, runs utilMapping, and reads a
            // JSON array back from parameter 65653.
            fptr.setParam(65652, "BaudRate");
            fptr.fptrNative.utilMapping(fptr.nativePtr);
            String Value = fptr.getParamString(65653);
            baudRateList = new JSONArray(Value);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        OptionItemCheckbox optionAutoReconnect = new OptionItemCheckbox("AutoReconnect", "Автоматически восстанавливать связь с ККТ", "");
        optionAutoReconnect.bChecked = settings.optBoolean("AutoReconnect", false);
        this.options.add(optionAutoReconnect);
        try {
            //Параметры ККТ, полученные через запрос, важно себе переключить тип данных
            fptr.setParam(65652, "Model");
            fptr.fptrNative.utilMapping(fptr.nativePtr);
            String Value = fptr.getParamString(65653);
            // The returned entries become the spinner's key/description pairs. If they are not
            // valid JSON, the constructor is never reached and the option is left out of the list.
            OptionItemSpinner optionItemSpinner = new OptionItemSpinner("Model", "Модель ККТ", "", new JSONArray(Value));
            optionItemSpinner.prompt = "Выберите модель ККТ";
            optionItemSpinner.setValueAsString(settings.optString("Model"));
            this.options.add(optionItemSpinner);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        OptionItemLineEdit optionAccessPassword = new OptionItemLineEdit("AccessPassword", "Пароль доступа", "Пароль доступа к ККТ");
        // Defaults apply when a key is absent: "0" for the access password and "30" for the user
        // password.
        optionAccessPassword.edit = settings.optString("AccessPassword", "0");
        this.options.add(optionAccessPassword);

        OptionItemLineEdit optionUserPassword = new OptionItemLineEdit("UserPassword", "Пароль пользователя", "Пароль пользователя по умолчанию");
        optionUserPassword.edit = settings.optString("UserPassword", "30");
        this.options.add(optionUserPassword);

        try {
            //Параметры ККТ, полученные через запрос, важно себе переключить тип данных
            fptr.setParam(65652, "Port");
            fptr.fptrNative.utilMapping(fptr.nativePtr);
            String Value = fptr.getParamString(65653);
            optionPort = new OptionItemSpinner("Port", "Порт", "Способ связи с ККТ", new JSONArray(Value));
            optionPort.prompt = "Выберите порт";
            // Port defaults to "1". An unmatched stored value leaves the spinner on its first
            // entry.
            optionPort.setValueAsString(settings.optString("Port", String.valueOf(1)));
            this.options.add(this.optionPort);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // 0 - COM, 1 - USB, 2 - TCP, 3 - Bluetooth
        int iPort = Integer.parseInt(settings.optString("Port", String.valueOf(1)));
        optionDevice = new OptionItemDevice("Device", "Устройство", "");
        // Type 4 marks the device item, which onItemClick, onContentChanged and serializeSettings
        // look for.
        optionDevice.type = 4;
        optionDevice.deviceAddr = "";
        if (iPort == 3) {
            optionDevice.deviceAddr = settings.optString("MACAddress");
        } else if (iPort == 2) {
            optionDevice.deviceAddr = settings.optString("IPAddress", "192.168.1.1") + ":" + settings.optString("IPPort", "5555");
        } else if (iPort == 1) {
            optionDevice.deviceAddr = "";
        } else if (iPort == 0) {
            optionDevice.deviceAddr = settings.optString("ComFile", "/dev/ttyMT1") + ":" + settings.optString("BaudRate", String.valueOf(115200));
        }
        this.options.add(optionDevice);

        try {
            //Параметры ККТ, полученные через запрос, важно себе переключить тип данных
            fptr.setParam(65652, "OfdChannel");
            fptr.fptrNative.utilMapping(fptr.nativePtr);
            String Value = fptr.getParamString(65653);
            OptionItemSpinner optionItemSpinner = new OptionItemSpinner("OfdChannel", "Канал до ОФД", "", new JSONArray(Value));
            optionItemSpinner.prompt = "Выберите канал до ОФД";
            optionItemSpinner.setValueAsString(settings.optString("OfdChannel", String.valueOf(0)));
            this.options.add(optionItemSpinner);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        OptionItemCheckbox optionInvertCashDrawerStatus = new OptionItemCheckbox("InvertCashDrawerStatus", "Инвертировать состояние денежного ящика", "");
        optionInvertCashDrawerStatus.bChecked = settings.optBoolean("InvertCashDrawerStatus", false);
        this.options.add(optionInvertCashDrawerStatus);

        OptionItemCheckbox optionEnableScript = new OptionItemCheckbox("optionEnableScript", "Активировать пользовательсике скрипты", "");
        // Scripts count as enabled only when a non-empty LibraryPath is stored, and the folder
        // item below uses the same test for its enable flag.
        if (settings.optString("LibraryPath", "").isEmpty()) {
            optionEnableScript.bChecked = false;
        } else {
            optionEnableScript.bChecked = true;
        }
        this.options.add(optionEnableScript);

        OptionItemLineChooseFolder optionLibraryPath = new OptionItemLineChooseFolder("LibraryPath", "Путь к скриптам", "");
        optionLibraryPath.enable = false;
        // Type 8 is how onItemClick finds this item when the scripts checkbox is toggled.
        optionLibraryPath.type = 8;
        if (settings.optString("LibraryPath", "").isEmpty()) {
            optionLibraryPath.enable = false;
        } else {
            optionLibraryPath.enable = true;
        }
        optionLibraryPath.edit = settings.optString("LibraryPath", "");

        this.options.add(optionLibraryPath);

        fptr.destroy();
        optionsAdapter = new OptionItemArrayAdapter(this, this.options);

        ListView lvSettings = findViewById(R.id.param_list);

        lvSettings.setAdapter(optionsAdapter);
        // Rows report clicks to onItemClick with their position, which maps straight into options.
        lvSettings.setOnItemClickListener(this);
    }

    @Override
    public void onContentChanged() {
        // When the port label differs from the last one seen, the device address is rebuilt from
        // stored settings. The spinner's selected index serves as the port number, with the same
        // mapping and defaults as onCreate.
        if (optionPort != null) {
            if (LabelPort != optionPort.getLabel()) {
                LabelPort = optionPort.getLabel();
                int selected_item = optionPort.selectedItem;
                for (int i = 0; i < this.options.size(); i++) {
                    OptionItem optionItem = this.options.get(i);
                    if (optionItem.name == "Device" && optionItem.type == 4) {

                        OptionItemDevice optionDevice = (OptionItemDevice) optionItem;

                        if (selected_item == 3) {
                            optionDevice.deviceAddr = settings.optString("MACAddress");
                        } else if (selected_item == 2) {
                            optionDevice.deviceAddr = settings.optString("IPAddress", "192.168.1.1") + ":" + settings.optString("IPPort", "5555");
                        } else if (selected_item == 1) {
                            optionDevice.deviceAddr = "";
                        } else if (selected_item == 0) {
                            optionDevice.deviceAddr = settings.optString("ComFile", "/dev/ttyMT1") + ":" + settings.optString("BaudRate", String.valueOf(115200));
                        }
                        // Redraws the list so the rebuilt address appears.
                        optionsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        OptionItem optionItem = this.options.get(i);
        switch (optionItem.type) {
            case 3: // checkbox
                OptionItemCheckbox optionItemCheckbox = (OptionItemCheckbox) this.options.get(i);
                CompoundButton checkBox = view.findViewById(R.id.checkBox);
                if (checkBox != null) {
                    // Flips the row's checkbox widget to the opposite of the item's stored state.
                    checkBox.setChecked(!optionItemCheckbox.bChecked);
                }

                if (optionItemCheckbox.name == "optionEnableScript") {
                    for (int j = 0; j < options.size(); j++) {
                        OptionItem optItem = options.get(j);
                        // Only the first type-8 item is changed. Turning scripts off also clears
                        // its path and disables it, while turning them on only enables it.
                        if (optItem.type == 8) {
                            if (optionItemCheckbox.bChecked) {
                                OptionItemLineChooseFolder itemLineChooseFolder = (OptionItemLineChooseFolder) optItem;
                                itemLineChooseFolder.enable = true;
                            } else {
                                OptionItemLineChooseFolder itemLineChooseFolder = (OptionItemLineChooseFolder) optItem;
                                itemLineChooseFolder.edit = "";
                                itemLineChooseFolder.enable = false;
                            }
                            break;
                        }
                    }
                    optionsAdapter.notifyDataSetChanged();
                }

                break;
            case 4: // device
                // The port spinner's key, not its index, picks the sub-screen. serializeSettings
                // runs first so the extras below carry current values. Port 1 (USB) opens nothing.
                int selected_item = Integer.parseInt(optionPort.getValueAsString());
                serializeSettings();
                if (selected_item == 3) {
                    Intent intent = new Intent(this, BluetoothSettingsActivity.class);
                    intent.putExtra("AutoEnableBluetooth", settings.optBoolean("AutoEnableBluetooth"));
                    intent.putExtra("AutoDisableBluetooth", settings.optBoolean("AutoDisableBluetooth"));
                    // Request code 1 sends the result to the case 1 branch of onActivityResult.
                    startActivityForResult(intent, 1);
                } else if (selected_item == 2) {
                    Intent intent = new Intent(this, TCPSettingsActivity.class);
                    intent.putExtra("IPAddress", settings.optString("IPAddress"));
                    intent.putExtra("IPPort", settings.optString("IPPort"));
                    startActivityForResult(intent, 1);
                } else if (selected_item == 0) {
                    Intent intent = new Intent(this, TTYSettingsActivity.class);
                    intent.putExtra("ComFile", settings.optString("ComFile"));
                    intent.putExtra("BaudRate", settings.optString("BaudRate"));
                    intent.putExtra("BaudRateList", baudRateList.toString());
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        Intent resultIntent = new Intent();
        // Writes every option into settings before returning them, so the caller gets the edited
        // values.
        String newSettings = serializeSettings();
        resultIntent.putExtra("DEVICE_SETTINGS", newSettings);
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle extras = intent.getExtras();
                    // The address is rebuilt in the "first:second" form that serializeSettings
                    // later splits on the colon.
                    int selected_item = Integer.parseInt(optionPort.getValueAsString());
                    if (selected_item == 3) {
                        // If the result has no MACAddress, the previous address is kept.
                        optionDevice.deviceAddr = extras.getString("MACAddress", optionDevice.deviceAddr);
                        try {
                            settings.put("AutoEnableBluetooth", extras.getBoolean("AutoEnableBluetooth"));
                            settings.put("AutoDisableBluetooth", extras.getBoolean("AutoDisableBluetooth"));
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else if (selected_item == 2) {
                        optionDevice.deviceAddr = extras.getString("IPAddress") + ":" + extras.getString("IPPort");
                    } else if (selected_item == 0) {
                        String ComFile = extras.getString("ComFile");
                        if (ComFile == null) {
                            // A missing ComFile falls back to the same default path that onCreate
                            // uses.
                            ComFile = "/dev/ttyMT1";
                        }
                        optionDevice.deviceAddr = ComFile + ":" + extras.getString("BaudRate");
                    }
                    // Serializing at once copies the new address into settings before the list
                    // redraws.
                    serializeSettings();
                    optionsAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads back on recreation.
        outState.putString("DEVICE_SETTINGS", serializeSettings());
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies each option's current value into settings and returns the whole object as a JSON
     * string. A failed put is printed and the loop moves on to the next option.
     */
    public String serializeSettings() {

        for (int i = 0; i < this.options.size(); i++) {
            OptionItem optionItem = this.options.get(i);
            try {
                if (optionItem.type == 4) {
                    OptionItemDevice optionDevice = (OptionItemDevice) optionItem;
                    int selectedPort = Integer.parseInt(optionPort.getValueAsString());
                    String[] items = optionDevice.deviceAddr.split(":");
                    switch (selectedPort) {
                        case 0: // Com port
                            if (items.length == 2) {
                                settings.put("ComFile", items[0]);
                                settings.put("BaudRate", items[1]);
                            }
                            break;
                        case 2: // TCP
                            if (items.length == 2) {
                                settings.put("IPAddress", items[0]);
                                settings.put("IPPort", items[1]);
                            }
                            break;
                        case 3: // Bluetooth
                            settings.put("MACAddress", optionDevice.deviceAddr);
                            break;
                    }
                } else {
                    String optionName = optionItem.name;
                    if (optionItem.type == 3) {
                        OptionItemCheckbox optionItemCheckbox = (OptionItemCheckbox) optionItem;
                        // Checkboxes are stored as JSON booleans. Other items are stored as
                        // strings from getValueAsString, so a spinner stores the key of its
                        // selected entry.
                        settings.put(optionName, optionItemCheckbox.bChecked);
                    } else {
                        settings.put(optionName, optionItem.getValueAsString());
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }
        return settings.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button goes through onBackPressed, so settings are returned the same way as
            // with the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
