/*
 * Hands finished files to another app and reports back when that is done. onCreate builds a share
 * Intent from the extras: an action (optionally in the form "action@package" to target one app),
 * either a URI list or a single uri, and a ResultReceiver. It picks the MIME type from the first
 * file's name and starts the target for a result. When the target returns, or the list is empty,
 * it sends code 0 to printedReceiver and finishes. If starting fails, it logs the error and passes
 * it to Log.alertError.
 */
package ru.drarilix.print.io;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;


import java.util.ArrayList;

import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.Log;

public class FileInterfaceActivity extends CommonMaterialActivity {
	public boolean startFail = false;
	public ResultReceiver printedReceiver;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a failed start, no completion is reported.
		if (startFail) return;
		if (printedReceiver!=null) printedReceiver.send(0,null);
		finish();
		}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		printedReceiver = intent.getParcelableExtra("printedReceiver");
		String action = intent.getStringExtra("action");
		// "action@package": arr[0] ends up holding the target package
		String[] arr = action.split("@",-1);
		// With an '@', the part before the first one becomes the action.
		if (arr.length>1) {
			action = arr[0];
			arr[0] = "";
			for (int i=1;i<arr.length;i++) {
				arr[0] = arr[0]+arr[i];
				if (i>1) arr[0] = arr[0]+"@";
				}
			}
		else action = Intent.ACTION_SEND;
		// The calling package is recorded under both the androidx and the support-library extra
		// keys.
		Intent share = new Intent().setAction(Intent.ACTION_SEND).putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE",getPackageName()).putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE",getPackageName()).addFlags(524288);
		Context context = this;
		Activity activity = null;
		// Unwraps ContextWrapper layers until an Activity is found, so that the calling component
		// can be recorded for the target.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				activity = (Activity)context;
				break;
				}
			context = ((ContextWrapper)context).getBaseContext();
			}
		if (activity!=null) {
			ComponentName callingActivity = activity.getComponentName();
			share.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY",callingActivity).putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY",callingActivity);
			}
		// Clears any stream extra and clip data before the real content is attached below.
		share.setAction(Intent.ACTION_SEND).removeExtra(Intent.EXTRA_STREAM);
		share.setClipData(null);
		// Read access to the shared URIs is granted through the flag; an empty package leaves the
		// choice of target to the system.
		share.setAction(action).setPackage(arr[0].length()==0 ? null : arr[0]).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		ArrayList<Uri> uris = intent.getParcelableArrayListExtra("uris");
		if (uris!=null) {
			String mimeType;
			// An empty list has nothing to share, so completion is reported at once.
			if (uris.size()==0) {
				if (printedReceiver!=null) printedReceiver.send(0,null);
				finish();
				return;
				}
			Uri uri = uris.get(0);
			if (uri.toString().endsWith(".png")) mimeType = "image/png";
			else if (uri.toString().endsWith(".pdf")) mimeType = "application/pdf";
			else mimeType = "image/*";
			// A plain send with a list becomes ACTION_SEND_MULTIPLE, with all URIs in
			// EXTRA_STREAM; any other action gets only the first URI as data.
			if (action.equals(Intent.ACTION_SEND)) {
				share.setAction(Intent.ACTION_SEND_MULTIPLE).setType(mimeType).putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
				}
			else share.setAction(action).setDataAndType(uris.get(0),mimeType);
			}
		else {
			share.setAction(action);
			Uri uri = intent.getParcelableExtra("uri");
			String mimeType;
			if (uri.toString().endsWith(".png")) mimeType = "image/png";
			else if (uri.toString().endsWith(".pdf")) mimeType = "application/pdf";
			else mimeType = "image/*";
			// For a single file, a plain send puts the uri in EXTRA_STREAM; other actions carry it
			// as the Intent's data.
			if (action.equals(Intent.ACTION_SEND)) share.setType(mimeType).putExtra(Intent.EXTRA_STREAM,(Uri)intent.getParcelableExtra("uri"));
			else share.setDataAndType(intent.getParcelableExtra("uri"),mimeType);
			}
		try {
			// Any later result counts as printed, whatever the request code or result code.
			startActivityForResult(share,100);
			}
		catch (Exception e) {
			startFail = true;
			Log.logError(e);
			Log.alertError(this,e);
			}
		}
	}
