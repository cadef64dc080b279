/*
 * Holds one choice option backed by a JSON array whose entries each carry a "key" and a
 * "description". selectedItem indexes that array: setValueAsString finds the entry with a matching
 * key, and getValueAsString and getLabel read the key or description back. An out-of-range index
 * or a malformed entry gives an empty string instead of an error.
 */
package ru.obvonex.drivers10.fptr.settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OptionItemSpinner extends OptionItem {
    public final JSONArray values;
    public int selectedItem;
    public String prompt;
    /**
     * Index of the first entry ever matched by setValueAsString; it stays -1 until a match and
     * later matches leave it unchanged.
     */
    public int firstValue = -1;

    public OptionItemSpinner(String _name, String _title, String _description, JSONArray _values) {
        super(_name, _title, _description);
        // spinner item type
        type = 5;
        values = _values;
    }

    public String getLabel() {
        String s = "";
        if (selectedItem >= 0 && selectedItem < values.length()) {
            try {
                JSONObject obj = values.getJSONObject(selectedItem);
                s = obj.getString("description");
            } catch (JSONException ex) {
            }
        }
        return s;
    }

    @Override
    public String getValueAsString() {
        String v = "";
        if (selectedItem >= 0 && selectedItem < values.length()) {
            try {
                JSONObject obj = values.getJSONObject(selectedItem);
                v = obj.getString("key");
            } catch (JSONException ex) {
            }
        }
        return v;
    }

    public void setValueAsString(String s) {
        try {
            for (int i = 0; i < values.length(); i++) {
                JSONObject obj = values.getJSONObject(i);
                if (obj.getString("key").equals(s)) {
                    if (firstValue == -1) {
                        firstValue = i;
                    }
                    selectedItem = i;
                    // With no matching key, selectedItem keeps its previous value, which is 0 for
                    // a new item.
                    return;
                }
            }
        } catch (NumberFormatException e) {
            firstValue = 0;
            selectedItem = firstValue;
        } catch (JSONException ex) {
        }
    }
}
