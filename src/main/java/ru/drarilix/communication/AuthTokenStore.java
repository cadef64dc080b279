/*
 * Keeps a dot-joined token made of a header and a payload for one device key. Headers are saved in
 * a journal string under the key "Journal" in the private "Global" SharedPreferences; each line
 * there is the device key, a tab, then the header. The constructor loads the header for its key
 * from that journal. The payload starts empty and must be assigned through the public field before
 * getSignString or getToken can succeed. storeToken updates the header in memory and in the
 * journal. A separate static helper serializes the press and release of a key.
 */
package ru.drarilix.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.huawei.wisesecurity.ucs.common.exception.UcsException;

import java.util.ArrayList;

import ru.drarilix.multiversion.barcode.BarcodeChar;

final public class AuthTokenStore
{
    public String deviceKey;
    public String header;
    /**
     * Never read from the journal; it stays empty until a caller assigns it.
     */
    public String payload;

//    Хранение JWS-токена

    public AuthTokenStore(Context context, String deviceKey) {
        this.header = "";
        this.payload = "";
        this.deviceKey = deviceKey;
        String header = "";
        SharedPreferences sharedPrefs = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
        try {
            // An empty or missing journal splits into one empty line, which fails the two-field
            // check. Lines without exactly one tab are skipped the same way, and the first match
            // wins.
            for(String record : sharedPrefs.getString("Journal","").split("\n")) {
                String[] records = record.split("\t");
                if(records.length == 2 && records[0].equals(deviceKey)) {
                    header = records[1];
                    break;
                }
            }
        }
        catch(Exception e) {}
        // If parsing throws, the swallowed exception leaves header as the empty string.
        this.header = header;
    }

    public AuthTokenStore() {
    }

    // Нажатие + отпускание клвиши
    public static String pressKey(int keyCode) {

        // Key-down is serialized before key-up, so the returned string replays one full keystroke.
        BarcodeChar keyDown = new BarcodeChar(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        BarcodeChar keyUp = new BarcodeChar(new KeyEvent(KeyEvent.ACTION_UP, keyCode));

        return keyDown.serialize() + keyUp.serialize();
    }

    /**
     * Only the header is checked, so this can be true while the payload is still empty.
     */
    public boolean hasToken() {
        return header.length() != 0;
    }

    /**
     * Throws code 2001 when either part is empty; otherwise returns "header.payload".
     */
    public String getSignString() throws UcsException {

        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(payload)) {
            throw new UcsException(2001L, "Get AppAuthtication signStr error");
        }

        return header + "." + payload;
    }

    /**
     * Adds the device key as a third dot-separated part, for example "h.p.dev1"; any empty part
     * throws code 2001.
     */
    public String getToken()
        throws UcsException {

        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(payload) || TextUtils.isEmpty(deviceKey)) {
            throw new UcsException(2001L, "get  AppAuthtication JWS is empty...");
        }

        return this.getSignString() + "." + deviceKey;
    }

    public void storeToken(Context context, String header) {
        this.header = header;
        this.saveJournal(context, header);
    }

    /**
     * Rewrites the whole journal: the current key's old entry is dropped, malformed lines are
     * discarded, and the new header goes to the top.
     */
    public void saveJournal(Context context, String header) {

        int maxJournalLen = 50;
        SharedPreferences sharedPrefs = context.getSharedPreferences("Global", Context.MODE_PRIVATE);

        ArrayList<String> journal = new ArrayList<>();
        // Removing every existing entry for deviceKey keeps at most one line per device.
        for(String record : sharedPrefs.getString("Journal","").split("\n")) {
            String[] records = record.split("\t");
            if(records.length == 2 && !records[0].equals(deviceKey))
                journal.add(record);
        }
        // An empty header adds nothing, so storing "" deletes this device's entry.
        if(header.length() > 0)
          journal.add(0, deviceKey + "\t" + header);

        StringBuilder builder = new StringBuilder();
        // Writes at most 50 lines, newest first. For example, with 50 other devices plus the new
        // entry, the counter reaches 0 after the 50th line and the oldest entry is cut.
        for(String recordItem : journal) {
            builder.append(recordItem).append('\n');
            if(--maxJournalLen == 0)
                break;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("Journal", builder.toString());
        // commit writes synchronously, so the journal is on disk by the time this returns.
        editor.commit();
    }
}
