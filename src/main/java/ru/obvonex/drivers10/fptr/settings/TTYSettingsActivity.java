/*
 * Lets the user edit serial connection settings, a device path (ComFile) and a baud rate chosen
 * from a list, and returns them to the caller as string extras. onCreate reads the device code
 * from a system property, then builds the options from saved state or the intent's extras, and
 * leaves out ComFile for four listed device codes. The baud-rate choices arrive as a JSON array
 * string under BaudRateList. serializeSettings writes the options back by name, and
 * onSaveInstanceState also keeps BaudRateList so the list can be rebuilt after the activity is
 * recreated.
 */
package ru.obvonex.drivers10.fptr.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.drarilix.catalog.huawei.R;

public class TTYSettingsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public ArrayList options = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Stays empty if getprop cannot be started or prints nothing, and then the ComFile option
        // is shown.
        String device = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fptr_tty_settings_activity);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().getTitle();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        this.options = new ArrayList();
        
        // Device model from the ro.product.device system property (last output line)
        try {
            // Error output is merged into the same stream, so whatever getprop prints last, even
            // an error line, becomes the device value.
            Process process = new ProcessBuilder("/system/bin/getprop", "ro.product.device").redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                device = line;
            }
            // Not reached if reading throws, because the IOException goes straight to the catch
            // below.
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For these four device codes the option list holds only the baud rate.
        if (!device.equals("sigma8")
                && !device.equals("sigma7")
                && !device.equals("c111")
                && !device.equals("sigma10")) {
            OptionItemLineEdit comFileEdit = new OptionItemLineEdit("ComFile", "Устройство", "");
            comFileEdit.edit = savedInstanceState.getString("ComFile");
            this.options.add(comFileEdit);
        }
        try {
            // If BaudRateList cannot be parsed as JSON, the JSONException is caught and the
            // baud-rate option is left out of the list.
            OptionItemSpinner baudRateSpinner =
                    new OptionItemSpinner("BaudRate", "Скорость", "",
                                          new JSONArray(savedInstanceState.getString("BaudRateList")));
            baudRateSpinner.prompt = "Выберите скорость ККТ";
            // The saved value is given as a string, and the spinner maps it onto one of the parsed
            // choices.
            baudRateSpinner.setValueAsString(savedInstanceState.getString("BaudRate"));
            this.options.add(baudRateSpinner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ListView) findViewById(R.id.param_list)).setAdapter(new OptionItemArrayAdapter(this, this.options));
        ((ListView) findViewById(R.id.param_list)).setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The fixed id is handled like the back key, so the result intent is filled before the
        // activity closes.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtras(serializeSettings());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putAll(serializeSettings());
        // BaudRateList is not one of the options, so serializeSettings leaves it out. It is copied
        // from the launching intent so that a recreated activity, which reads saved state instead
        // of extras, can still build the spinner.
        bundle.putString("BaudRateList", getIntent().getStringExtra("BaudRateList"));
        super.onSaveInstanceState(bundle);
    }

    public final Bundle serializeSettings() {
        int i;
        Bundle bundle = new Bundle();
        for (i = 0; i < this.options.size(); i++) {
            OptionItem optionItem = (OptionItem) this.options.get(i);
            // Values are stored as strings under each option's name, ComFile and BaudRate, the
            // same keys onCreate reads.
            bundle.putString(optionItem.name, optionItem.getValueAsString());
        }
        return bundle;
    }
}
