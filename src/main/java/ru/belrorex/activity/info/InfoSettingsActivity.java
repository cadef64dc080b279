package ru.belrorex.activity.info;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.hms.push.AgentSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixListActivity;
import ru.drarilix.multiversion.utils.HelpWebViewClient;
import ru.pelsatro.activity.info.InfoSettingsPresenter;
import ru.belrorex.app.MainFormCallback3;
import ru.belrorex.communication.DataExchangeActivity;

public class InfoSettingsActivity extends DrariLixListActivity {
    public InfoSettingsPresenter presenter;

    public WebView webView;
    public ProgressDialog dialog;
    public TextView infoVersion;
    public View base;

    public InfoSettingsActivity() {
        super(1);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a WebView the method returns early and leaves presenter and webView null, which
        // is why onBackPressed checks both.
        if (!HelpWebViewClient.hasWebView(this)) {
            Log.alertError(this, getString(R.string.msgNeedWebView));
            return;
        }

        setContentView(R.layout.activity_info);
        presenter = new InfoSettingsPresenter(this);
        infoVersion = (TextView) findViewById(R.id.info_version);

        base = findViewById(R.id.info_base);
        findViewById(R.id.info_agreement_action).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                presenter.showWebForDrarilix55("https://vendor.example/litsenzionnoe-soglashenie.html");
            }
        });

        findViewById(R.id.info_political_action).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                presenter.showWebForDrarilix55("https://vendor.example/privacy-policy.html");
            }
        });

        findViewById(R.id.info_site_action).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                presenter.showWebForDrarilix55("https://vendor.example");
            }
        });

        findViewById(R.id.info_site_action).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                presenter.showWebForDrarilix55("https://vendor.example");
            }
        });
        // Level.OFF.intValue() is Integer.MAX_VALUE, so any stored log level except OFF keeps the
        // send actions; a null current database hides them.
        if (Globals.CurrentDatabase != null && AgentSettings.getLogLevel(Globals.CurrentDatabase.Database) < Level.OFF.intValue()) {
            findViewById(R.id.info_send_log_action).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View view) {
                    final Intent intent = new Intent();
                    // Only a database version of exactly "5.4" uses the ru.pelsatro exchange
                    // activity. Any other version uses this package's one.
                    intent.setClass(Globals.context, !Globals.CurrentDatabase.getVersion().equals("5.4")
                            ? DataExchangeActivity.class
                            : ru.pelsatro.communication.DataExchangeActivity.class);
                    // When this package's activity is chosen, its doAction handles only
                    // LoadClientPrices and passes this action on to its parent class.
                    intent.setAction("SendErrorLog");
                    startActivity(intent);
                }
            });
            // Same class choice as above; only the action string differs.
            findViewById(R.id.info_send_by_email_log_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    intent.setClass(Globals.context, !Globals.CurrentDatabase.getVersion().equals("5.4")
                            ? DataExchangeActivity.class
                            : ru.pelsatro.communication.DataExchangeActivity.class);
                    intent.setAction("SendErrorLogByEMail");
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.info_send_log_action).setVisibility(View.GONE);
            findViewById(R.id.info_send_by_email_log_action).setVisibility(View.GONE);
        }
        webView = (WebView) findViewById(R.id.info_agreement_web);
        final WebSettings settings = webView.getSettings();
        // These settings hold for every page the presenter later loads into this one view.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);

        // version code and build date of this build
        infoVersion.setText(String.format(getString(R.string.app_version_builddate),
                Globals.getPackageVersionCode(), Log.formatDate(Globals.context, new Date(1717155537095L))));

        final HelpWebViewClient client = new HelpWebViewClient();
        // A loaded page hides the progress dialog and shows the web view (MainFormCallback3.finish,
        // the 5.5 branch), also after showBase hid it.
        client.eventListener = it -> new MainFormCallback3(28, presenter).finish();
        // The presenter keeps the same client that the WebView uses.
        presenter.client = client;
        webView.setWebViewClient(client);

        final Calendar calendar = new GregorianCalendar();
        // The footer year comes from a fixed build timestamp, not the device clock, so it does not
        // change at run time; it is read in the default time zone.
        calendar.setTime(new Date(1717155537095L));
        ((TextView) findViewById(R.id.info_footer)).setText(
                String.format(getString(R.string.all_right), Integer.valueOf(calendar.get(Calendar.YEAR))));
    }

    /**
     * Returns from a shown page to the base layout and wipes the WebView's cache, including disk
     * files, form data, history and find matches, so the next page opened starts with no back
     * history.
     */
    public void showBase() {
        base.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearMatches();
    }

    /**
     * Every menu item, including the up button, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        onBackPressed();
        return true;
    }

    /**
     * Back first walks the page history, then leaves the page for the base layout, then closes.
     * Example: open a policy page and follow one link; the first back returns to the policy page,
     * the second clears webShow and shows the base layout, the third dismisses any dialog and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (presenter == null) super.onBackPressed();
        else if (presenter.webShow) {
            presenter.webShow = false;
            showBase();
        } else {
            if (dialog != null) dialog.dismiss();
            super.onBackPressed();
        }
    }
}
