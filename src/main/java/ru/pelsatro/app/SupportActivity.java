/*
 * Loads the current database's local help page into a WebView, but only when the device has one.
 */
package ru.pelsatro.app;

import android.os.Bundle;
import android.webkit.WebView;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixMaterialActivity;
import ru.drarilix.multiversion.WebViewClientOverrideUrlLoading;
import ru.drarilix.multiversion.utils.HelpWebViewClient;

public class SupportActivity extends DrariLixMaterialActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!HelpWebViewClient.hasWebView(this)) {
			Log.alertError(this, this.getString(R.string.msgNeedWebView));
			return;
		}
		this.setContentView(R.layout.support_54);
		try {
            // Any failure while building the path or loading the page is logged, including a
            // missing current database. The screen then stays blank instead of crashing.
            String parserResultPath = Globals.CurrentDatabase.getHelpDir(Globals.context) + "/page/page.html";
			WebView webSupport = findViewById(R.id.webSupport);
			webSupport.setWebViewClient(new WebViewClientOverrideUrlLoading());
			webSupport.getSettings().setAllowFileAccess(true);
			webSupport.loadUrl("file://" + parserResultPath);
		} catch(Exception e) {
			Log.logError(e);
		}
	}
}
