/*
 * Shows the about screen: a base panel with version text, a footer and link actions, plus a
 * WebView that InfoSettingsPresenter fills when a link is tapped. The activity and the presenter
 * share state both ways. The presenter keeps the web client and the webShow flag, and it reaches
 * into this activity's public base, webView and dialog fields. Back presses unwind in layers:
 * first the page history, then the web overlay, then the activity itself.
 */
package ru.pelsatro.activity.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.huawei.hms.push.AgentSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import ru.belrorex.app.MainFormCallback3;
import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixListActivity;
import ru.drarilix.multiversion.utils.HelpWebViewClient;
import ru.pelsatro.communication.DataExchangeActivity;

public class InfoSettingsActivity extends DrariLixListActivity {

    public TextView infoVersion;

    public InfoSettingsPresenter presenter;

    public WebView webView;
    public View base;
    /**
     * Built lazily by the presenter on the first link tap and reused after that; it is null until
     * then, which is why onBackPressed checks it before dismissing.
     */
    public ProgressDialog dialog;

    public InfoSettingsActivity() {
        super(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a usable WebView this returns before setContentView, so presenter, webView and
        // the other views stay null; the null checks in onBackPressed cover that case.
        if(!HelpWebViewClient.hasWebView(this)) {
            Log.alertError(this, getString(R.string.msgNeedWebView));
            return;
        }
        this.setContentView(R.layout.activity_info);

        presenter = new InfoSettingsPresenter(this);

        ActionBar bar = this.getSupportActionBar();
        if(bar != null) {
            bar.setIcon(null);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(true);
            bar.setTitle(this.getString(R.string.about));
        }

        infoVersion = findViewById(R.id.info_version);
        base = findViewById(R.id.info_base);

        findViewById(R.id.info_agreement_action).setOnClickListener(v -> presenter.showWeb("https://vendor.example/litsenzionnoe-soglashenie.html"));
        findViewById(R.id.info_political_action).setOnClickListener(v -> presenter.showWeb("https://vendor.example/privacy-policy.html"));
        findViewById(R.id.info_site_action).setOnClickListener(v -> presenter.showWeb("https://vendor.example"));
        findViewById(R.id.info_site_action).setOnClickListener(v -> presenter.showWeb("https://vendor.example"));

        // The two log-sending actions are wired only when a current database exists and its log
        // level is below Level.OFF; otherwise both are hidden. Each one starts
        // DataExchangeActivity with an action string that names the sending route.
        if(Globals.CurrentDatabase != null && AgentSettings.getLogLevel(Globals.CurrentDatabase.Database) < Level.OFF.intValue()) {
            findViewById(R.id.info_send_log_action).setOnClickListener(v -> {
                Intent service = new Intent();
                service.setClass(Globals.context, DataExchangeActivity.class);
                service.setAction("SendErrorLog");
                ((InfoSettingsActivity) presenter.activity).startActivity(service);
            });
            findViewById(R.id.info_send_by_email_log_action).setOnClickListener(v -> {
                Intent service = new Intent();
                service.setClass(Globals.context, DataExchangeActivity.class);
                service.setAction("SendErrorLogByEMail");
                ((InfoSettingsActivity) presenter.activity).startActivity(service);
            });
        }
        else {
            findViewById(R.id.info_send_log_action).setVisibility(View.GONE);
            findViewById(R.id.info_send_by_email_log_action).setVisibility(View.GONE);
        }

        webView = findViewById(R.id.info_agreement_web);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        InfoSettingsActivity activity = (InfoSettingsActivity) presenter.activity;

        // version code and build date
        String information = String.format(activity.getString(R.string.app_version_builddate), Globals.getPackageVersionCode(), Log.formatDate(Globals.context, new Date(1717155537095L)));
        // The build date comes from a constant epoch-millisecond value rather than the clock, so
        // the same date is shown on every run.
        activity.infoVersion.setText(information);

        HelpWebViewClient client = new HelpWebViewClient();
        // Storing the client on the presenter lets showWeb set its clearHistory flag before each
        // load. When the client raises its event, a MainFormCallback3 built from 15 and the
        // presenter is finished.
        client.eventListener = it -> new MainFormCallback3(15, presenter).finish();
        presenter.client = client;
        activity.webView.setWebViewClient(client);

        // The footer year is taken from the same constant, so it does not follow the device date.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(1717155537095L));
        information = String.format(activity.getString(R.string.all_right), calendar.get(Calendar.YEAR));
        ((TextView)activity.findViewById(R.id.info_footer)).setText(information);
    }

    /**
     * Hides the web overlay and wipes the WebView's cache, form data, history and search matches,
     * so the next link opens with an empty back stack. It is called from onBackPressed and from
     * the progress dialog's cancel handler.
     */
    public void showBase() {
        base.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearMatches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, is treated as a back press
        // and reported as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if(webView != null && webView.canGoBack())
            webView.goBack();
        else {
            if(presenter != null && presenter.webShow) {
                presenter.webShow = false;
                ((InfoSettingsActivity) presenter.activity).showBase();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                super.onBackPressed();
            }
        }
    }
}
