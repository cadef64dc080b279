/*
 * Builds the row view for each option item and binds its widget, so that user edits are written
 * back into the item objects. getView picks a layout from the item's type ordinal through
 * getLayout and fills the label and hint for every type but 7. It then wires listeners for each
 * kind of item, and every committed change ends with activity.onContentChanged(). The item list is
 * the caller's own, so the values set here are the ones the caller reads later, for example
 * through serializeSettings.
 */
package ru.obvonex.drivers10.fptr.settings;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.drarilix.catalog.huawei.R;

public final class OptionItemArrayAdapter extends ArrayAdapter {

    /**
     * Used for inflating views, building spinner adapters and sending change notifications;
     * FolderFocusChangeListener also casts it to SettingsActivity.
     */
    public final Activity activity;
    /**
     * The same list given to the superclass; rows read and change these items by position.
     */
    public final List list;

    public OptionItemArrayAdapter(Activity aContext, List aList) {
        super(aContext, R.layout.fptr_option_item_text, aList);
        activity = aContext;
        list = aList;
    }

    // Maps the ordinal of an item type to its layout
    private int getLayout(int itemOrdinal) {
        // Ordinals 5 and 7 share the line edit layout and 6 is the header; 0 and any unlisted
        // value fall back to the plain text layout. Example: a check box has type 3, so ordinal 2,
        // so it gets fptr_option_item_checkbox.
        switch (itemOrdinal) {
            case 2:
                return R.layout.fptr_option_item_checkbox;
            case 5:
                return R.layout.fptr_option_item_line_edit;
            case 1:
                return R.layout.fptr_option_item_numeric_edit;
            case 3:
                return R.layout.fptr_option_item_device;
            case 4:
                return R.layout.fptr_option_item_spinner;
            case 7:
                return R.layout.fptr_option_item_line_edit;
            case 6:
                return R.layout.fptr_option_item_header;
            default:
                return R.layout.fptr_option_item_text;
        }
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each widget is set
        // only from the item's current fields.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The layout follows the ordinal of type (type - 1), while the check just below compares
        // the raw type.
        View view = inflater.inflate(getLayout(OptionItem.ordinal(((OptionItem) list.get(position)).type)), parent, false);
        // type 7 is a header item
        if (((OptionItem) list.get(position)).type != 7) {
            // Every layout except the header one must contain text and textHint views.
            TextView text = (TextView) view.findViewById(R.id.text);
            TextView textHint = (TextView) view.findViewById(R.id.textHint);

            text.setText(((OptionItem) list.get(position)).text);
            textHint.setText(((OptionItem) list.get(position)).textHint);
        }

        switch (OptionItem.ordinal(((OptionItem) list.get(position)).type)) {
            case 6: {
                // A header row shows the item's text and takes no clicks.
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                TextView header = (TextView) view.findViewById(R.id.header);
                header.setText(((OptionItem) list.get(position)).text);
            }
            break;

            // Ordinal 5, type 6: an OptionItemLineEdit. The item is kept as the field's tag so
            // that the listeners can find which item to update.
            case 5: {
                OptionItemLineEdit aOption = (OptionItemLineEdit) list.get(position);
                EditText edit = (EditText) view.findViewById(R.id.edit);
                edit.setText(aOption.edit);

                edit.setTag(aOption);

                edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (textView == null) {
                            return false;
                        }
                        // Text is committed on an Enter key event or on the IME Next action, and
                        // returning true then consumes it; any other action falls through to
                        // default handling.
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                            ((OptionItemLineEdit) textView.getTag()).edit = textView.getText().toString();
                            OptionItemArrayAdapter.this.activity.onContentChanged();
                            handled = true;

                        }
                        return handled;
                    }
                });

                // Losing focus also commits, so text left without pressing Enter or Next is still
                // saved.
                edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            ((OptionItemLineEdit) v.getTag()).edit = ((EditText) v).getText().toString();
                            OptionItemArrayAdapter.this.activity.onContentChanged();
                        }
                    }
                });
            }
            break;

            // Ordinal 7, type 8: an OptionItemLineChooseFolder, whose focus handling goes to
            // FolderFocusChangeListener.
            case 7: {
                final OptionItemLineChooseFolder aOption = (OptionItemLineChooseFolder) list.get(position);
                EditText edit = (EditText) view.findViewById(R.id.edit);
                edit.setText(aOption.edit);

                edit.setTag(aOption);
                // enable is a Boolean that is unboxed here, so it must be set before the row is
                // shown, or this throws NullPointerException.
                edit.setEnabled(aOption.enable);

                edit.setOnFocusChangeListener(new FolderFocusChangeListener(this, aOption));
            }
            break;

            // Ordinal 4, type 5: an OptionItemSpinner whose values field is a JSON array of
            // objects.
            case 4: {
                final OptionItemSpinner aOption = (OptionItemSpinner) list.get(position);
                Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

                LinkedList valuesList = new LinkedList();
                // Entries that are not objects or lack description are skipped, so spinner
                // positions can drift from array indexes: for
                // [{description:A},{x:1},{description:C}] the labels are A and C, and position 1
                // means array index 2.
                for (int i = 0; i < aOption.values.length(); ++i) {
                    try {
                        JSONObject oValue = aOption.values.getJSONObject(i);
                        valuesList.add(oValue.getString("description"));
                    } catch (JSONException e) {
                    }
                }

                // Создание адаптера ArrayAdapter с помощью массива строк и стандартной разметки элемета spinner
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, (String[]) valuesList.toArray(new String[0]));

                // Определяем разметку для использования при выборе элемента
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // Применяем адаптер к элементу spinner
                spinner.setAdapter(arrayAdapter);
                spinner.setPrompt(aOption.prompt);

                // The saved index is applied before the listener is attached;
                // SpinnerItemSelectedListener then stores later choices in selectedItem.
                spinner.setSelection(aOption.selectedItem);
                spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, aOption));
            }
            break;

            // Ordinal 1, type 2: an OptionItemNumericEdit, committed like the line edit on Enter,
            // IME Next or focus loss.
            case 1: {
                OptionItemNumericEdit aOption = (OptionItemNumericEdit) list.get(position);
                EditText edit = (EditText) view.findViewById(R.id.edit);
                edit.setText(aOption.edit);

                edit.setTag(aOption);

                edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (textView == null) {
                            return false;
                        }
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                            ((OptionItemNumericEdit) textView.getTag()).edit = textView.getText().toString();
                            OptionItemArrayAdapter.this.activity.onContentChanged();
                            handled = true;

                        }
                        return handled;
                    }
                });

                edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            ((OptionItemNumericEdit) v.getTag()).edit = ((EditText) v).getText().toString();
                            OptionItemArrayAdapter.this.activity.onContentChanged();
                        }
                    }
                });
            }
            break;

            // Ordinal 2, type 3: an OptionItemCheckbox.
            case 2: {
                OptionItemCheckbox aOption = (OptionItemCheckbox) list.get(position);
                CompoundButton checkBox = (CompoundButton) view.findViewById(R.id.checkBox);
                // The stored state is set before the listener is added, so restoring it does not
                // call onContentChanged.
                checkBox.setChecked(aOption.bChecked);
                checkBox.setTag(aOption);

                // This listener also runs when SettingsClickListener toggles the box after a row
                // click; that is how such a click reaches bChecked.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ((OptionItemCheckbox) list.get(position)).bChecked = isChecked;
                        OptionItemArrayAdapter.this.activity.onContentChanged();
                    }
                });
            }
            break;

            // Ordinal 3, type 4: an OptionItemDevice; only its address is shown, and no listener
            // is set.
            case 3: {
                String device = ((OptionItemDevice) list.get(position)).deviceAddr;
                TextView text = view.findViewById(R.id.textDeviceAddr);
                text.setText(device);
            }
            break;

            // Ordinal 0, which is the base type 1, and unknown ordinals get only the label and
            // hint.
            default:
                break;
        }

        return view;
    }

}
