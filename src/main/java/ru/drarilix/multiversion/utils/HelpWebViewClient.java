package ru.drarilix.multiversion.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.function.Consumer;

/** WebViewClient для отображения страниц справки. */
public class HelpWebViewClient extends WebViewClient
{
	/** Очищать ли историю переходов. */
	public boolean clearHistory = false;
	/** Обработчик, который надо уведомить, когда страница уже загружена, и надо
	 * закрываться. */
	public Consumer<Object> eventListener;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Every link is opened in this same WebView.
		view.loadUrl(url);
		return false;
	}

	@Override
    public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		// clearHistory works once: it is reset first, so later pages neither clear history nor
		// notify the listener again.
		if (clearHistory) {
			clearHistory = false;
			view.clearHistory();
			if (eventListener != null) eventListener.accept(view);
		}
	}

   /** Проверить, доступен ли Web View. */
	public static boolean hasWebView(Context context)
	{
		// The system feature flag alone is not enough. CookieManager.getInstance throws when the
		// WebView cannot load, and that also counts as unavailable.
		boolean result = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
        try {
            CookieManager.getInstance();
        } catch (Exception e) {
            result = false;
        }
        return result;
	}
}
