/*
 * Unload movement document. On creation, its source storage is set from the default storage in the
 * agent settings. It is kept in the Unloads header table with rows in UnloadTables. doOpen starts
 * UnloadActivity with action Open and the number as the ID extra, which that activity's init reads
 * to load the document.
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

public final class UnloadDocument extends MovementDocument {
    @Override
    public final void New() {
        super.New();
        String defaultStorage = AgentSettings.getDefaultStorage(getDrarilixContext().dbParams, getDrarilixContext().db);
        // A null default storage is replaced by an empty id before Storage.load, so a new document
        // still gets a storage object.
        StorageSource = Storage.load(defaultStorage == null ? "" : defaultStorage, getDrarilixContext());
    }

    @Override
    public final void doOpen(Activity activity, int docId) {
        Intent intent = new Intent();
        intent.setClass(Globals.context, UnloadActivity.class);
        intent.setAction("Open");
        intent.putExtra("ID", docId);
        activity.startActivity(intent);
    }

    @Override
    public final DocInfo getDocInfo() {
        DocInfoFactory factory = new DocInfoFactory();
        return factory.fromClass(getDrarilixContext().dbParams, UnloadDocument.class);
    }

    @Override
    public final Metadata.Table getHeaderTable() {
        return Globals.CurrentDatabase.metadata.Tables.get("Unloads");
    }

    @Override
    public final Metadata.Table getTableTable() {
        return Globals.CurrentDatabase.metadata.Tables.get("UnloadTables");
    }

    public UnloadDocument(DrariLixContext drarilixContext) {
        super(drarilixContext);
    }
}
