/*
 * Defines the load document, a movement document. A new instance takes its destination storage
 * from the agent's default-storage setting. Opening it starts LoadActivity. Its header and line
 * tables are "Loads" and "LoadTables", taken from the current database's metadata.
 */
package ru.belrorex.documents;


import ru.drarilix.multiversion.dbobjects.Storage;
import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.push.AgentSettings;

import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.Metadata;
import ru.drarilix.multiversion.documents.DocInfo;
import ru.drarilix.multiversion.documents.DrariLixContext;

public final class LoadDocument extends MovementDocument {

	public LoadDocument(DrariLixContext context) {
		super(context);
	}

	@Override public void New() {
		// The base New runs first so the fresh document exists before its destination storage is
		// filled in; a null setting is passed to Storage.load as an empty key rather than null.
		super.New();
		String defaultStorage = AgentSettings.getDefaultStorage(getDrarilixContext().dbParams, getDrarilixContext().db);
		StorageDestination = Storage.load(defaultStorage == null ? "" : defaultStorage, getDrarilixContext());
	}

	/**
	 * Starts LoadActivity with action "Open" and the document number in the "ID" extra.
	 */
	@Override public void doOpen(Activity parent, int id) {
		Intent intent = new Intent();
		intent.setClass(Globals.context, LoadActivity.class);
		intent.setAction("Open");
		intent.putExtra("ID", id);
		parent.startActivity(intent);
	}

	@Override public Metadata.Table getHeaderTable() {
		return Globals.CurrentDatabase.metadata.Tables.get("Loads");
	}

	@Override public Metadata.Table getTableTable() {
		return Globals.CurrentDatabase.metadata.Tables.get("LoadTables");
	}

	@Override public DocInfo getDocInfo() {
		return new DocInfoFactory().fromClass(getDrarilixContext().dbParams, LoadDocument.class);
	}

}
