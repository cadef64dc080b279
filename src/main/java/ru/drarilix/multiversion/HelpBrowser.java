/*
 * Shows the current database's HTML help in a WebView, opening index.html in the help directory
 * and offering home, back and forward in the options menu. onCreate stops with an alert if no
 * WebView is available; otherwise it enables JavaScript, zoom and file access, resolves homeDir
 * and installs a client that keeps links in this view and refreshes the menu on each page start
 * and finish. Menu actions are ignored while homeDir is null.
 */
package ru.drarilix.multiversion;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.multiversion.utils.HelpWebViewClient;

public class HelpBrowser extends DrariLixMaterialActivity {
    /**
     * Stays null if the WebView check fails or getHelpDir throws.
     */
    public String homeDir;

    @Override
    public Menu createOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help_browser, menu);
        return menu;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!HelpWebViewClient.hasWebView(this)) {
            Log.alertError(this, getString(R.string.msgNeedWebView));
            // No content view is set on this path, so later lookups of R.id.webView return null.
            return;
        }

        setContentView(R.layout.help_browser);

        final WebView webView = findViewById(R.id.webView);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);

        try {
            homeDir = Globals.CurrentDatabase.getHelpDir(this);
        } catch (RuntimeException e) {
            // The error is shown but the screen keeps building; homeDir remains null.
            Log.alertError(this, e);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Loading the link here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Makes onPrepareOptionsMenu run again so back and forward match the new history.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                supportInvalidateOptionsMenu();
            }
        });

        if (!Globals.CurrentDatabase.isHelpPresent(this)) {
            Log.alertError(this, "Справочная информация не загружена");
        } else {
            webView.loadUrl(Uri.fromFile(new File(homeDir + "/index.html")).toString());
        }

        setTitle(R.string.help);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (homeDir == null) {
            return super.onOptionsItemSelected(item);
        }

        final int itemID = item.getItemId();
        final WebView webView = findViewById(R.id.webView);

        // Keeps the client from onCreate, so page loads still refresh the menu by themselves.

        if (itemID == R.id.menuHome) {
            webView.loadUrl(Uri.fromFile(new File(homeDir + "/index.html")).toString());
        } else if (itemID == R.id.menuBack) {
            webView.goBack();
        } else if (itemID == R.id.menuForward) {
            webView.goForward();
        }

        // Home, back and forward change the history, so the item visibility is recomputed.
        supportInvalidateOptionsMenu();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final WebView webView = findViewById(R.id.webView);
        // The null check covers the early-return path in onCreate, where no WebView exists.
        menu.findItem(R.id.menuBack).setVisible(webView != null && webView.canGoBack());
        menu.findItem(R.id.menuForward).setVisible(webView != null && webView.canGoForward());
        return super.onPrepareOptionsMenu(menu);
    }
}
