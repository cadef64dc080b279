/*
 * WebView client that loads each requested link in the same view and reports it handled, keeping
 * navigation in-app.
 */
package ru.drarilix.multiversion;

import android.webkit.WebView;

import androidx.webkit.WebViewClientCompat;

public final class WebViewClientOverrideUrlLoading extends WebViewClientCompat {
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        view.loadUrl(url);
        return true;
    }
}
