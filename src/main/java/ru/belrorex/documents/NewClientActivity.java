/*
 * Screen for the new-client document, built on the pelsatro screen. init stops at once when agent
 * settings do not enable new clients. Otherwise it creates a NewClientDocument, either blank for
 * action "New" or loaded by the "ID" extra for action "Open", and lays out a four-tab form.
 * prepareControls adds to the base setup by refreshing default requisite values in the document
 * and its requisites widget.
 */
package ru.belrorex.documents;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.huawei.hms.core.aidl.CodecLookup;
import com.huawei.hms.push.AgentSettings;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.documents.DrariLixDocument;

public class NewClientActivity extends ru.pelsatro.documents.NewClientActivity {

	@Override
	public final void initHelper() {
		helper = new DocumentActivityHelper(this, getClient());
	}

	@Override
	public final boolean init() {
		// Without permission the message is both traced and logged, the activity is finished and
		// false is returned before any document is created.
		if (!AgentSettings.isNewClientEnabled(db)) {
			Log.trace("Недостаточно прав для использования документа Новый клиент");
			Log.logError("Недостаточно прав для использования документа Новый клиент");
			finish();
			return false;
		}
		Intent intent = getIntent();
		// The document gets a context wrapping this activity, dbParams and db, and is registered
		// with setDoc before New or loading runs.
		Doc = new NewClientDocument(new DrariLixContext(this, dbParams, db));
		setDoc((DrariLixDocument) Doc);
		// Any action other than "New" or "Open" leaves the created document as is, without New
		// being called.
		if (intent.getAction().equals("New")) {
			Doc.New();
		} else if (intent.getAction().equals("Open")) {
			int number = intent.getIntExtra("ID", 0);
			// The load function from DocInfo returns a new instance, so Doc is replaced and must
			// be registered again with setDoc below; a missing "ID" extra loads number 0.
			Doc = (NewClientDocument) Doc.getDocInfo().getLoad().invoke(contextDrariLix, number);
		}
		setDoc((DrariLixDocument) Doc);
		setContentView(R.layout.new_client_54);
		final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		final LayoutInflater layoutInflater = LayoutInflater.from(this);
		final View main = layoutInflater.inflate(R.layout.tab_indicator_material, null);
		((TextView) main.findViewById(android.R.id.title)).setText(getString(R.string.client));
		final View other = layoutInflater.inflate(R.layout.tab_indicator_material, null);
		((TextView) other.findViewById(android.R.id.title)).setText(getString(R.string.contacts));
		final View account = layoutInflater.inflate(R.layout.tab_indicator_material, null);
		((TextView) account.findViewById(android.R.id.title)).setText(getString(R.string.bank));
		final View requisites = layoutInflater.inflate(R.layout.tab_indicator_material, null);
		((TextView) requisites.findViewById(android.R.id.title)).setText(getString(R.string.other));

		tabHost.addTab(tabHost.newTabSpec("tabMain").setIndicator(main).setContent(R.id.viewMain));
		tabHost.addTab(tabHost.newTabSpec("tabContacts").setIndicator(other).setContent(R.id.viewContacts));
		tabHost.addTab(tabHost.newTabSpec("tabAccount").setIndicator(account).setContent(R.id.viewAccount));
		tabHost.addTab(tabHost.newTabSpec("tabRequisites").setIndicator(requisites).setContent(R.id.viewOther));
		// Tab height is fixed at 40 density-independent units, converted to pixels with the screen
		// density, e.g. density 2.0 gives 80 px.
		final float scale = getResources().getDisplayMetrics().density;
		// The bound 4 matches the four tabs added above.
		for (int i = 0; i < 4; i++) {
			final View tab = tabHost.getTabWidget().getChildAt(i);
			final ViewGroup.LayoutParams lp = tab.getLayoutParams();
			lp.height = (int) (40 * scale);
			tabHost.getTabWidget().getChildAt(i).setLayoutParams(lp);
		}
		return true;
	}

	@Override
	public final void prepareControls() {
		super.prepareControls();
		// Requisites are rebuilt with defaults for the header table's Id, and the widget is
		// written only when its current text differs from the result.
		Doc.setRequisites(CodecLookup.INSTANCE.updateDefaultValues(contextDrariLix.dbParams, contextDrariLix.db, Doc.getRequisites(), Doc, Doc.getHeaderTable().Id));
		RequisitesWidget req = findViewById(R.id.viewReq);
		if (!Doc.getRequisites().equals(req.get())) {
			req.set(Doc.getRequisites());
		}
	}

}
