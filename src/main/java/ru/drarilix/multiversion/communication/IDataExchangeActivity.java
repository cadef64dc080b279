package ru.drarilix.multiversion.communication;

import android.app.Activity;
import android.text.SpannableString;

import androidx.work.impl.Schedulers$$ExternalSyntheticLambda1;

import com.huawei.hms.locationSdk.x$$ExternalSyntheticLambda0;

/**
 * Callbacks an exchange uses to report text, errors, progress and results to the screen hosting
 * it.
 */
public interface IDataExchangeActivity {
    void setProgress(Float value);
    void setResult(int resultCode);

    boolean prepareTask(String openDlgName);
    void finalTask(String openDlgName, String fileName);
    void AppendText(SpannableString stext);
    void UpdateLastLine(String stext);
    void exchangeCompleted();
    void requestConnectionPassword(Schedulers$$ExternalSyntheticLambda1 scallback, x$$ExternalSyntheticLambda0 fcallback);
    void AlertError(String stext);
    void AlertError(String stext, String stext2);
    /**
     * Takes a string resource id, while the other overloads take ready text.
     */
    void AppendText(int resId);
    void AppendText(String stext);
    void AlertMessage(String stext);
    Activity getActivity();
    void setActivityResult(int code);
}
