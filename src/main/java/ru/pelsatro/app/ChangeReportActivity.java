/*
 * Displays the HTML file named by the FilePath extra and asks the user to accept or reject it. It
 * returns the launching intent with RESULT_OK or RESULT_CANCELED.
 */
package ru.pelsatro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.DrariLixMaterialActivity;
import ru.drarilix.multiversion.WebViewClientOverrideUrlLoading;
import ru.drarilix.multiversion.utils.HelpWebViewClient;

public class ChangeReportActivity extends DrariLixMaterialActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!HelpWebViewClient.hasWebView(this)) {
			Log.alertError(this, this.getString(R.string.msgNeedWebView));
			return;
		}
		this.setContentView(R.layout.change_report_54);
		Intent intent = this.getIntent();
		String output_file_name = intent.getStringExtra("FilePath");
		WebView web_report = findViewById(R.id.webReport);
		web_report.setWebViewClient(new WebViewClientOverrideUrlLoading());
		web_report.loadUrl("file://"+output_file_name);
		web_report.getSettings().setBuiltInZoomControls(true);
		web_report.getSettings().setAllowFileAccess(true);
		findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK,getIntent());
				finish();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED,getIntent());
				finish();
			}
		});
		// The result defaults to CANCELED, so leaving by back or by any way other than the OK
		// button reports a rejection to the caller.
		setResult(Activity.RESULT_CANCELED,intent);
	}
}
