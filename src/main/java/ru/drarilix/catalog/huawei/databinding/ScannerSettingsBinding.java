package ru.drarilix.catalog.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.drarilix.catalog.huawei.R;

/**
 * Views of the external barcode scanner settings screen (layout scanner_settings).
 */
public final class ScannerSettingsBinding {
    public final ScrollView root;
    public final View itemUseScanner;
    public final CompoundButton checkScanner;
    public final View itemBluetoothDevice;
    public final TextView textBluetoothDeviceValue;
    public final TextView textValueFnc1;
    public final TextView textScanned;
    public final TextView textTestResult;

    private ScannerSettingsBinding(ScrollView root) {
        this.root = root;
        itemUseScanner = root.findViewById(R.id.itemUseScanner);
        checkScanner = root.findViewById(R.id.checkScanner);
        itemBluetoothDevice = root.findViewById(R.id.itemBluetoothDevice);
        textBluetoothDeviceValue = root.findViewById(R.id.textBluetoothDeviceValue);
        textValueFnc1 = root.findViewById(R.id.textValueFnc1);
        textScanned = root.findViewById(R.id.textScanned);
        textTestResult = root.findViewById(R.id.textTestResult);
    }

    public ScrollView getRoot() {
        return root;
    }

    public static ScannerSettingsBinding inflate(LayoutInflater inflater) {
        return new ScannerSettingsBinding((ScrollView) inflater.inflate(R.layout.scanner_settings, null, false));
    }
}
