/*
 * Shows the HTML report file named by the FilePath extra with zoom controls and titles the screen
 * from ReportDescr. It adds two menu entries handled by ReportMenuItemListener.
 */
package ru.pelsatro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.DrariLixMaterialActivity;
import ru.drarilix.multiversion.WebViewClientOverrideUrlLoading;
import ru.drarilix.multiversion.utils.HelpWebViewClient;

public class ReportActivity extends DrariLixMaterialActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!HelpWebViewClient.hasWebView(this)) {
			Log.alertError(this, this.getString(R.string.msgNeedWebView));
			return;
		}
		this.setContentView(R.layout.report_54);
		Intent intent = getIntent();
		String output_file_name = intent.getStringExtra("FilePath");
		WebView web_report = findViewById(R.id.webReport);
        web_report.setWebViewClient(new WebViewClientOverrideUrlLoading());
        web_report.getSettings().setBuiltInZoomControls(true);
		web_report.getSettings().setAllowFileAccess(true);
		web_report.getSettings().setAllowContentAccess(true);
		web_report.loadUrl("file://"+output_file_name);
		setActionBarTitle(getIntent().getStringExtra("ReportDescr"));
	}

	@Override
	public Menu createOptionsMenu(Menu optionsMenu) {
		MenuItem item = optionsMenu.add("\u0412\u044b\u0434\u0435\u043b\u0438\u0442\u044c \u0438 \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c");
		item.setOnMenuItemClickListener(new ReportMenuItemListener(this, 0));
		item = optionsMenu.add("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c");
		item.setOnMenuItemClickListener(new ReportMenuItemListener(this, 1));
		return optionsMenu;
	}
}
