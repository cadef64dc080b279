/*
 * Runs an update load over this package's DataExchange, reading tables from the exchange stream
 * one after another. prepare must run before loadTables, because every update call casts
 * dataExchange to this package's type. loadTables reads a table name, lets each matching update
 * method consume that table, and hands any non-empty name missing from loaded to skipUnknownTable;
 * it repeats while data remains. The runnable runs only after the stream is drained without an
 * exception.
 */
package ru.belrorex.communication;

import ru.drarilix.multiversion.communication.IDataExchangeActivity;
import ru.drarilix.multiversion.documents.DrariLixContext;
import java.util.HashSet;

public final class UpdateLoadThread extends ru.pelsatro.communication.UpdateLoadThread {
    /**
     * Takes the context and activity as given; the exchange object is set later by prepare.
     */
    public UpdateLoadThread(final DrariLixContext drarilixContext, final IDataExchangeActivity activity) {
        super(drarilixContext, activity);
    }

    @Override
    public void prepare() {
        // Replaces the inherited exchange object; the casts in loadTables need this package's
        // DataExchange.
        this.dataExchange = new DataExchange(this.drarilixContext, this.activity);
    }

    @Override
    public void loadTables(final Runnable runnable) {
        ((HashSet<String>) this.loaded).clear();
        try {
            // Each pass reads one table name and runs every check below against it, since they are
            // separate ifs rather than an else-if chain.
            while (this.dataExchange.comm.DataPresent()) {
                final String tableName = this.dataExchange.comm.ReceiveString();
                if (this.misTable(tableName, "Goods")) ((DataExchange) this.dataExchange).updateGoods();
                if (this.misTable(tableName, "GoodGroups")) ((DataExchange) this.dataExchange).updateGoodGroups();
                if (this.misTable(tableName, "GoodGroupAssign")) ((DataExchange) this.dataExchange).updateGoodGroupAssign();
                if (this.misTable(tableName, "Storages")) ((DataExchange) this.dataExchange).updateStorages();
                if (this.misTable(tableName, "Units")) ((DataExchange) this.dataExchange).updateUnits();
                if (this.misTable(tableName, "Clients")) ((DataExchange) this.dataExchange).updateClients();
                if (this.misTable(tableName, "ClientSegments")) ((DataExchange) this.dataExchange).updateClientSegments();
                if (this.misTable(tableName, "ClientSegmentAssign")) ((DataExchange) this.dataExchange).updateClientSegmentAssign();
                if (this.misTable(tableName, "Contracts")) ((DataExchange) this.dataExchange).updateContracts();
                if (this.misTable(tableName, "Agents")) ((DataExchange) this.dataExchange).updateAgents();
                if (this.misTable(tableName, "Discounts")) ((DataExchange) this.dataExchange).updateDiscounts();
                if (this.misTable(tableName, "PriceTypes")) ((DataExchange) this.dataExchange).updatePriceTypes();
                if (this.misTable(tableName, "Prices")) ((DataExchange) this.dataExchange).updatePrices();
                if (this.misTable(tableName, "Firms")) ((DataExchange) this.dataExchange).updateFirms();
                if (this.misTable(tableName, "Route")) ((DataExchange) this.dataExchange).importRoutes();
                if (this.misTable(tableName, "Properties")) ((DataExchange) this.dataExchange).updateProperties();
                if (this.misTable(tableName, "SalesHelp")) ((DataExchange) this.dataExchange).updateSalesHelp();
                // формы анкет в 5.5 не загружаются: их строки пропускаются
                if (this.misTable(tableName, "AnketForms")) this.dataExchange.skipUnknownTable(tableName);
                if (this.misTable(tableName, "PrnForms")) ((DataExchange) this.dataExchange).importPrnForms();
                if (this.misTable(tableName, "Service")) ((DataExchange) this.dataExchange).importServiceData();
                if (this.misTable(tableName, "Messages")) ((DataExchange) this.dataExchange).importMessages();
                if (this.misTable(tableName, "Settings")) ((DataExchange) this.dataExchange).updateSettings();
                if (this.misTable(tableName, "Forms")) ((DataExchange) this.dataExchange).updateForms();
                if (this.misTable(tableName, "Requisites")) ((DataExchange) this.dataExchange).updateRequisites();
                if (this.misTable(tableName, "ReqValues")) ((DataExchange) this.dataExchange).updateReqValues();
                if (this.misTable(tableName, "Tasks")) ((DataExchange) this.dataExchange).updateTasks();
                if (this.misTable(tableName, "DocReasons")) ((DataExchange) this.dataExchange).updateDocReasons();
                if (this.misTable(tableName, "DocColumns")) ((DataExchange) this.dataExchange).updateDocColumns();
                // NewPhoto carries one extra string, read only if data remains, and kept in
                // newPhotoMessage.
                if (this.misTable(tableName, "NewPhoto") && this.dataExchange.comm.DataPresent()) this.newPhotoMessage = ((DataExchange) this.dataExchange).comm.ReceiveString();
                if (this.misTable(tableName, "GoodRests")) ((DataExchange) this.dataExchange).updateRests();
                if (this.misTable(tableName, "ClientGoods")) ((DataExchange) this.dataExchange).updateClientGoods();
                if (this.misTable(tableName, "Labels")) ((DataExchange) this.dataExchange).updateLabels();
                if (this.misTable(tableName, "DocReasons67")) ((DataExchange) this.dataExchange).updateDocReasons67();
                if (this.misTable(tableName, "DocReasonTables")) ((DataExchange) this.dataExchange).updateDocReasonTables();
                // Empty names are ignored; any other name absent from loaded goes to
                // skipUnknownTable.
                if (tableName.length() != 0 && !((HashSet<String>) this.loaded).contains(tableName)) this.dataExchange.skipUnknownTable(tableName);
            }
        } catch (Exception exception) {
            // Any exception ends the load at once: onError receives it and the runnable is not
            // run, so follow-up work never sees a partial read.
            this.onError.accept(exception);
            return;
        }
        runnable.run();
    }
}
