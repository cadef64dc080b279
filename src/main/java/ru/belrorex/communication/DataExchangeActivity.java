/*
 * Runs this package's exchange jobs on top of the ru.pelsatro exchange activity. Each job method
 * builds a new thread over a fresh DrariLixContext for the current database, stores it in the
 * DataExchangeThread field and starts it. prepareTask is the gate before a full load or update: it
 * may first send unsent documents on the calling thread, then refuse, proceed, or ask the user and
 * block until PrepareTaskAnswerListener answers through answerLock and result.
 */
package ru.belrorex.communication;

import android.content.Intent;

import com.huawei.hms.push.AgentSettings;

import android.app.AlertDialog;

import kotlin.collections.MySellersKt;

import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.communication.DataExchangeThread;
import ru.drarilix.multiversion.documents.DocInfo;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.pelsatro.communication.ImproveDocThread;
import ru.belrorex.documents.DocInfoFactory;

public class DataExchangeActivity extends ru.pelsatro.communication.DataExchangeActivity {

    /** Замок ответа на вопрос prepareTask: поле DataExchangeThread может стать null, он — нет. */
    final Object answerLock = new Object();

    @Override
    public void doAction(final Intent intent, final String action) {
        if (action.equals("LoadClientPrices")) {
            // Client prices use the ru.pelsatro update thread. Missing ClientId or ContractId
            // extras arrive as null.
            this.DataExchangeThread = new ru.pelsatro.communication.UpdateLoadThread(new DrariLixContext(this,
                    Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this,
                    intent.getStringExtra("ClientId"),
                    intent.getStringExtra("ContractId")
            );
            DataExchangeThread.start();
        } else super.doAction(intent, action);
    }

    @Override
    public void sendDocs() {
        this.DataExchangeThread = new SendDocThread(new DrariLixContext(this,
                Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this);
        DataExchangeThread.start();
    }

    @Override
    public void sendPhotos() {
        this.DataExchangeThread = new SendPhotoThread(new DrariLixContext(this,
                Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this);
        DataExchangeThread.start();
    }

    @Override
    public void fullLoad() {
        this.DataExchangeThread = new FullLoadThread(new DrariLixContext(this,
                Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this);
        DataExchangeThread.start();
    }

    @Override
    public void updateLoad() {
        this.DataExchangeThread = new UpdateLoadThread(new DrariLixContext(this,
                Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this);
        DataExchangeThread.start();
    }

    @Override
    public void improveDocument(final Intent intent) {
        // A missing DocID extra gives -1.
        final int docID = intent.getIntExtra("DocID", -1);
        Class docClass = null;
        // A bad or missing DocClass name is only logged; Class.forName throws on null too, so
        // docClass stays null and is still passed on.
        try {
            docClass = Class.forName(intent.getStringExtra("DocClass"));
        } catch (Exception exception) {
            Log.logError(exception);
        }
        // ImproveDocThread gets a DocInfo from this package's factory, while sendDocument passes
        // the raw class.
        final DocInfo docInfo = new DocInfoFactory().fromClass(Globals.CurrentDatabase, docClass);
        this.DataExchangeThread = new ImproveDocThread(new DrariLixContext(this,
                Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, docID, docInfo);
        DataExchangeThread.start();
    }

    @Override
    public void sendDocument(final Intent intent) {
        final int docID = intent.getIntExtra("DocID", -1);
        Class docClass = null;
        try {
            docClass = Class.forName(intent.getStringExtra("DocClass"));
        } catch (Exception exception) {
            Log.logError(exception);
        }
        this.DataExchangeThread = new SendDocThread(new DrariLixContext(this, Globals.CurrentDatabase,
                Globals.CurrentDatabase.Database), this, docID, docClass);
        DataExchangeThread.start();
    }

    @Override
    public boolean prepareTask(final String task) {
        // Only these two tasks are gated; any other task returns true at once.
        if (task.equals("FullLoad") || task.equals("Update")) {
            final DocInfo[] aDocInfo = new DocInfoFactory().getAll(Globals.CurrentDatabase);
            if (!MySellersKt.allDocsSent(Globals.CurrentDatabase, Globals.CurrentDatabase.Database, aDocInfo)) {
                if (AgentSettings.isSendDocsBeforeLoad(Globals.CurrentDatabase.Database)) {
                    // The field is borrowed for the send thread and restored afterwards, so it
                    // again holds whatever it held before the send. join blocks this thread until
                    // sending ends; an interrupt just cuts the wait short.
                    final DataExchangeThread tmpTask = this.DataExchangeThread;
                    // FullLoad passes -1 and Update passes -2 as the document id.
                    this.DataExchangeThread = new SendDocThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, task.equals("FullLoad") ? -1 : -2, null);
                    ((SendDocThread) this.DataExchangeThread).showCompleteMessage = false;
                    this.DataExchangeThread.start();
                    try {
                        DataExchangeThread.join();
                    } catch (InterruptedException ignored) {
                    }
                    this.DataExchangeThread = tmpTask;
                }
                // Checked again because sending may have been skipped by the setting or may have
                // left documents unsent.
                if (!MySellersKt.allDocsSent(Globals.CurrentDatabase, Globals.CurrentDatabase.Database, aDocInfo)) {
                    // For an Update the else branch below always yields true, so an update goes
                    // ahead even with documents unsent.
                    if (task.equals("FullLoad")) {
                        // With auto set, a full load with unsent documents is refused without
                        // asking.
                        if (auto) return false;
                        else {
                            // ask the user and wait until the dialog answer notifies the thread
                            // Ждёт на answerLock, который будит PrepareTaskAnswerListener; замок взят
                            // до показа диалога, так что ответ не опередит ожидание.
                            synchronized (answerLock) {
                            // The dialog goes to the UI thread while this thread waits, so
                            // prepareTask must not run on the UI thread: there the wait would
                            // block the click that ends it.
                            runOnUiThread(() -> new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(ru.drarilix.catalog.huawei.R.string.msgNotSendFound)
                                    .setPositiveButton(ru.drarilix.catalog.huawei.R.string.continueWork, new PrepareTaskAnswerListener(this, 0))
                                    .setNegativeButton(ru.drarilix.catalog.huawei.R.string.cancel, new PrepareTaskAnswerListener(this, 1))
                                    .setCancelable(false).show());
                                try {
                                    // wait releases answerLock so the listener can take it, set
                                    // result and notify; an interrupt returns whatever result
                                    // already holds.
                                    answerLock.wait();
                                } catch (InterruptedException ignored) {
                                }
                            }
                            // The positive button gives true, the negative false.
                            return result;
                        }
                    } else return !task.equals("FullLoad") || MySellersKt.allDocsSent(Globals.CurrentDatabase, Globals.CurrentDatabase.Database, aDocInfo);
                }
            }
        }
        return true;
    }

}
