/*
 * Callbacks an exchange routine uses to drive its screen: progress, appended or replaced text
 * lines, error and message alerts, result codes, a connection password prompt, completion signals,
 * and access to the underlying Activity.
 */
package ru.drarilix.multiversion.communication;

import android.app.Activity;
import android.text.SpannableString;

import androidx.core.util.Consumer;

public interface IDataExchangeActivity {
    void setProgress(Float value);
    void setResult(int resultCode);

    boolean prepareTask(String openDlgName);
    void finalTask(String openDlgName, String fileName);
    void AppendText(SpannableString stext);
    void UpdateLastLine(String stext);
    void exchangeCompleted();
    /** Asks the user for the connection password: onPassword gets it, onCancel runs when the user declines. */
    void requestConnectionPassword(Consumer<String> onPassword, Runnable onCancel);
    void AlertError(String stext);
    void AlertError(String stext, String stext2);
    void AppendText(int resId);
    void AppendText(String stext);
    void AlertMessage(String stext);
    Activity getActivity();
    void setActivityResult(int code);
}
