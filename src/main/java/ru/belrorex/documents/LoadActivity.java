/*
 * Runs the load document screen. init creates a LoadDocument and closes the screen when
 * AgentSettings denies loads. It then starts a new document or opens a saved one according to the
 * intent action, and builds four tabs. Switching to the goods tab sends keyboard barcodes to this
 * activity's barcode listener, and prepareControls hides the destination storage and firm widgets.
 * TabChangeListener holds a shared tab handler for the questionnaire, inventory and movement
 * screens, chosen by classId.
 */
package ru.belrorex.documents;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.huawei.hms.push.AgentSettings;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.barcode.BarcodeListener;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.documents.DrariLixDocument;

public class LoadActivity extends MovementActivity {

	/**
	 * The tab listener of the 5.5 screens (classId 1: questionnaire, 2: inventory, any other: load and
	 * unload): the menu follows the tab, and the goods tab takes keyboard barcodes.
	 */
	static final class TabChangeListener implements TabHost.OnTabChangeListener {
		private final ru.pelsatro.documents.DocumentActivity activity;
		private final int classId;

		TabChangeListener(ru.pelsatro.documents.DocumentActivity activity, int classId) {
			this.activity = activity;
			this.classId = classId;
		}

		@Override
		public void onTabChanged(String tabId) {
			activity.invalidateOptionsMenu();
			// The activity must match classId: an AnketaActivity for 1, an InventoryActivity for 2
			// and a MovementActivity otherwise, or the casts below throw ClassCastException.
			if (classId == 1) {
				if (tabId.equals("tab4"))
					intercept(((ru.pelsatro.documents.AnketaActivity) activity).getListenerBarcode());
			} else if (tabId.equals("tab2")) {
				intercept(classId == 2 ? ((ru.pelsatro.documents.InventoryActivity) activity).listenerBarcode : ((MovementActivity) activity).getListenerBarcode());
			}
		}

		private void intercept(BarcodeListener listener) {
			ru.pelsatro.documents.DocumentActivityHelper.interceptKeyboardBarcodes(activity.findViewById(R.id.layoutBarcode), listener, true);
		}
	}

	
	@Override
	public final boolean init()
	{
		Intent intent = getIntent();
		// setDoc is called once here so the document is set before the rights check, and again
		// after Open may have replaced Doc.
		Doc = new LoadDocument(new DrariLixContext(this, dbParams, db));
		setDoc((DrariLixDocument) Doc);
		// Without load rights the screen logs the refusal, finishes and returns false before the
		// intent action is read.
		if (!AgentSettings.isLoadEnabled(db))
		{
			Log.trace("Недостаточно прав для использования документа Загрузка");
			Log.logError("Недостаточно прав для использования документа Загрузка");
			finish();
			return false;
		}

		// The intent must carry an action; any action other than New or Open keeps the
		// LoadDocument created above without calling New().
		if (intent.getAction().equals("New"))
		{
			Doc.New();
			String taskId = intent.getStringExtra("Task");
			if (taskId != null)
				Doc.setTaskId(taskId);
		}
		else if (intent.getAction().equals("Open"))
		{
			int docNumber = intent.getIntExtra("ID", 0);
			// Open reloads the document through its DocInfo load function using the ID extra, or 0
			// if the extra is absent, and the result replaces Doc.
			Doc = (LoadDocument) Doc.getDocInfo().getLoad().invoke(contextDrariLix, docNumber);
		}

		setDoc((DrariLixDocument) Doc);
		// The layout must be set before the TabHost can be found, and setup() must run before
		// addTab.
		setContentView(R.layout.load_55);
		TabHost tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup();
		TabHost.TabSpec tabSpec;
		tabSpec = tabHost.newTabSpec("tab1");
		tabSpec.setIndicator(getString(R.string.parameters));
		tabSpec.setContent(R.id.view1);
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("tab2");
		tabSpec.setIndicator(getString(R.string.goods));
		tabSpec.setContent(R.id.view2);
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("tab3");
		tabSpec.setIndicator(getString(R.string.other));
		tabSpec.setContent(R.id.view3);
		tabHost.addTab(tabSpec);
		tabSpec = tabHost.newTabSpec("tab4");
		tabSpec.setIndicator(getString(R.string.anketa));
		tabSpec.setContent(R.id.view4);
		tabHost.addTab(tabSpec);
		// Only the goods tab, tab2, intercepts keyboard barcodes here, and the menu is invalidated
		// on every switch.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId)
			{
				invalidateOptionsMenu();
				if (tabId.equals("tab2")) {
					helper.interceptKeyboardBarcodes(findViewById(R.id.layoutBarcode), getListenerBarcode(), true);
				}
			}
		});
		// Высота табов 40 точек
		float scale = getResources().getDisplayMetrics().density;
		// The density scale turns 40 dp into pixels, e.g. 120 px at density 3.0; children 0 to 3
		// are the four tabs added above.
		ViewGroup.LayoutParams params;
		params = tabHost.getTabWidget().getChildAt(0).getLayoutParams();
		params.height = (int) (scale * 40);
		tabHost.getTabWidget().getChildAt(0).setLayoutParams(params);
		params = tabHost.getTabWidget().getChildAt(1).getLayoutParams();
		params.height = (int) (scale * 40);
		tabHost.getTabWidget().getChildAt(1).setLayoutParams(params);
		params = tabHost.getTabWidget().getChildAt(2).getLayoutParams();
		params.height = (int) (scale * 40);
		tabHost.getTabWidget().getChildAt(2).setLayoutParams(params);
		params = tabHost.getTabWidget().getChildAt(3).getLayoutParams();
		params.height = (int) (scale * 40);
		tabHost.getTabWidget().getChildAt(3).setLayoutParams(params);

		return true;
	}

	@Override
	public final void prepareControls(boolean docLoaded)
	{
		super.prepareControls(docLoaded);
		// These widgets are hidden after the base class has prepared the controls, so they stay
		// hidden whatever the base class set.
		findViewById(R.id.widgetStorageDestination).setVisibility(View.GONE);
		findViewById(R.id.widgetFirmDestination).setVisibility(View.GONE);
	}
}
