/*
 * Handles menu entries by the classId given at construction. Selectors 0 and 1 act on a
 * ReportActivity. Any other value treats the owner as a QueryActivity and opens the system search
 * UI.
 */
package ru.pelsatro.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.tracing.AppTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixMaterialActivity;
import ru.pelsatro.dbwidgets.QueryActivity;

public final class ReportMenuItemListener implements MenuItem.OnMenuItemClickListener {
	private final int classId;
	private final DrariLixMaterialActivity owner;

	public ReportMenuItemListener(DrariLixMaterialActivity owner, int classId) {
		this.classId = classId;
		this.owner = owner;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch(classId) {
			case 0 -> {
				// Dispatching a synthetic left-shift key event to the report WebView is how this
				// entry starts text selection.
				KeyEvent event = new KeyEvent(0L, 0L, 0, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
				event.dispatch(((ReportActivity) owner).findViewById(R.id.webReport));
				return true;
			}
			case 1 -> {
				ReportActivity activity = ((ReportActivity) owner);
				try {
					// The report is copied into the app temp directory under a fixed name, so each
					// send overwrites the previous copy; the viewer then gets a URI for that copy.
					String output_file_name = Globals.getTempDir() + "/report_54.html";
					try(OutputStream os = new FileOutputStream(output_file_name);
						InputStream is = new FileInputStream(activity.getIntent().getStringExtra("FilePath"))) {
						int bytes;
						byte[] buffer = new byte[65536];
						// Copies in 65536-byte chunks until read stops returning a positive count.
						while((bytes = is.read(buffer)) > 0)
							os.write(buffer, 0, bytes);
						is.close();
						os.close();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri output_uri = AppTrace.getFileUri(activity, new File(output_file_name));
					intent.setDataAndType(output_uri, "text/html");
					// The read grant lets the receiving viewer open the URI without having storage
					// access of its own.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.startActivity(intent);
				} catch(MessageException me) {
					Log.alertError(activity, me);
				} catch(IOException ioe) {
					Log.logError(ioe);
					Log.alertError(activity, ioe);
				}
				return true;
			}
		}
        QueryActivity activity = ((QueryActivity)owner);
		SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
		searchManager.startSearch(null, false, activity.getComponentName(), null, false);
		return false;
	}
}
