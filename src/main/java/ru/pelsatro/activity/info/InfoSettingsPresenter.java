/*
 * Switches the about screen from its base panel to the WebView for a given address, with a spinner
 * progress dialog shown while the page loads. Both methods run the same steps and differ only in
 * the activity class they cast to.
 */
package ru.pelsatro.activity.info;

import android.app.ProgressDialog;
import android.view.View;

import com.huawei.hms.locationSdk.ListActivityPresenter;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.DrariLixListActivity;
import ru.drarilix.multiversion.utils.HelpWebViewClient;

public final class InfoSettingsPresenter extends ListActivityPresenter {

    public HelpWebViewClient client;

    public boolean webShow;

    public InfoSettingsPresenter(DrariLixListActivity activity) {
        super(activity);
    }

    /**
     * Sets webShow so that a back press closes the overlay, and tells the client to clear history
     * for the new page. The client field must already be set, as InfoSettingsActivity.onCreate
     * does.
     */
    public void showWeb(String url) {
        webShow = true;
        client.clearHistory = true;

        InfoSettingsActivity activity = (InfoSettingsActivity) this.activity;

        activity.base.setVisibility(View.GONE);
        // The dialog is created once and kept on the activity; cancelling it dismisses it and
        // brings back the base panel.
        if(activity.dialog == null) {
            activity.dialog = new ProgressDialog(activity);
            activity.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.dialog.setTitle(R.string.labelTableLoad);
            activity.dialog.setOnCancelListener(dialog1 -> {
                activity.dialog.dismiss();
                activity.showBase();
            });
        }
        activity.dialog.show();
        activity.webView.loadUrl(url);
    }

    public void showWebForDrarilix55(String url) {
        webShow = true;
        client.clearHistory = true;

        ru.belrorex.activity.info.InfoSettingsActivity activity = (ru.belrorex.activity.info.InfoSettingsActivity) this.activity;

        activity.base.setVisibility(View.GONE);
        if(activity.dialog == null) {
            activity.dialog = new ProgressDialog(activity);
            activity.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.dialog.setTitle(R.string.labelTableLoad);
            activity.dialog.setOnCancelListener(dialog1 -> {
                activity.dialog.dismiss();
                activity.showBase();
            });
        }
        activity.dialog.show();
        activity.webView.loadUrl(url);
    }
}
