/*
 * Runs one data-exchange job per screen launch, chosen by the launching intent's action, and shows
 * its progress and messages. doAction maps the action to a worker object, stored in
 * DataExchangeThread, that is built over a DrariLixContext for the current database and then
 * started; some actions first ask the user through a dialog. The worker calls back into this
 * activity from other threads, and those callbacks move their UI work onto the main thread with
 * runOnUiThread. prepareTask is the blocking step before a FullLoad or Update: it may send unsent
 * documents first and wait for the user's choice. finish either stops a job that is still running,
 * or saves the chosen server and notifies a Report caller.
 */
package ru.pelsatro.communication;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.tracing.AppTrace;
import androidx.core.util.Consumer;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.huawei.hms.push.AgentSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import kotlin.collections.MySellersKt;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.common.widgets.OutlinedComboBoxWidget;
import ru.drarilix.communication.Communication;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.documents.DocInfo;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.pelsatro.documents.DocInfoFactory;

@SuppressWarnings("all")
public class DataExchangeActivity extends ru.drarilix.multiversion.communication.DataExchangeActivity {

    /** The stop button interrupts the running exchange; the thread then reports the interruption and ends. */
    public final View.OnClickListener OnStopClick = v -> {
        // The field is null before any job starts, while a confirmation dialog is still open, and
        // after exchangeCompleted has cleared it, so a tap at those moments does nothing.
        if (this.DataExchangeThread != null)
            this.DataExchangeThread.StopExchange();
    };

    /**
     * The current job. Each start replaces it, exchangeCompleted sets it to null, and prepareTask
     * swaps in a document-sending job for a while and then puts the previous value back. finish
     * checks whether this job is still alive to decide between stopping it and closing normally.
     */
    public ru.drarilix.multiversion.communication.DataExchangeThread DataExchangeThread = null;
    /**
     * Only the "show old report" button sets this to RESULT_OK. finish reads it to decide whether
     * to signal the Report caller's ResultReceiver. setActivityResult does not update this field.
     */
    public int resultCode = RESULT_CANCELED;

    /** The exchange threads set the screen's result through this. */
    @Override
    public void setActivityResult(int code) {
        setResult(code);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every action and finish dereference Globals.CurrentDatabase, so without an open database
        // the screen closes before any layout or job is set up.
        if(Globals.CurrentDatabase == null) {
            finish();
            return;
        }

        setContentView(R.layout.data_exchange_54);

        findViewById(R.id.ButtonStop).setOnClickListener(OnStopClick);
        // The server list and its preselection come from the database. finish writes the entry
        // picked here back as the "DefaultServer" preference.
        OutlinedComboBoxWidget comboBoxWidget = findViewById(R.id.spinnerServer);
        comboBoxWidget.setItemsAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, Globals.CurrentDatabase.getServers()));
        comboBoxWidget.set(Globals.CurrentDatabase.getDefaultServer());

        Intent intent = getIntent();
        // prepareTask reads this flag: for an automatic FullLoad with unsent documents, it returns
        // false instead of asking the user.
        auto = intent.getBooleanExtra("auto", false);
        String action = intent.getAction();
        doAction(intent, action);
    }

    @SuppressLint("NonConstantResourceId")
    public void doAction(Intent intent, String action){
        // An action that matches no case starts nothing, and the screen stays open with an empty
        // progress view.
        switch (action){
            case "Route":
                // A missing coordinate extra defaults to 0. A Route job always closes the screen
                // on its own, whatever the intent says.
                double currentLatitude = intent.getDoubleExtra("CurrentLatitude", 0);
                double currentLongitude = intent.getDoubleExtra("CurrentLongitude", 0);
                String fromClientId = intent.getStringExtra("FromClientId");
                String toClientId = intent.getStringExtra("ToClientId");
                DataExchangeThread = new GetRouteThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, currentLatitude, currentLongitude, fromClientId, toClientId);
                ((GetRouteThread) DataExchangeThread).autoClose = true;
                DataExchangeThread.start();
                break;

            case "Update": updateLoad(); break;

            case "LoadHistPlan":
                String[] clients = intent.getStringArrayExtra("Clients");
                // The "Clients" array is passed on as is. Whether the job auto-closes comes from
                // the "AutoClose" extra, which defaults to false.
                DataExchangeThread = new HistPlanLoadThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, clients);
                ((HistPlanLoadThread) DataExchangeThread).autoClose = intent.getBooleanExtra("AutoClose", false);
                DataExchangeThread.start();
                break;

            case "SendDocs": sendDocs(); break;

            case "SendDocument": sendDocument(intent); break;

            case "FullLoad": fullLoad(); break;

            case "LoadPhotos":
                // LoadPhotoThread uses the two-argument constructor here. SendErrorLog, SendPhotos
                // and UpdateApplication pass 1, 2 and 3 instead.
                DataExchangeThread = new LoadPhotoThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this);
                DataExchangeThread.start();
                break;

            case "SendPhotos": sendPhotos(); break;

            case "ImproveDocument": improveDocument(intent); break;

            case "Report":
                String actionId = intent.getStringExtra("Id");
                String actionClientId = intent.getStringExtra("ClientId");
                String actionContractId = intent.getStringExtra("ContractId");
                String actionStorageId = intent.getStringExtra("StorageId");
                String[] goodIds = intent.getStringArrayExtra("GoodIds");
                // A missing "Start" or "End" extra becomes new Date(0).
                Date actionStart = new Date(intent.getLongExtra("Start", 0));
                Date actionEnd = new Date(intent.getLongExtra("End", 0));
                ResultReceiver resultReceiver = intent.getParcelableExtra("ResultReceiver");

                final boolean autoClose = intent.getBooleanExtra("AutoClose", false);

                String reportFileName = intent.getStringExtra("Filename");

                // The flag is true only for the first id, so separators go between ids and never
                // before the first one. For ids G1, G2, G3 the result is G1, char 30, G2, char 30,
                // G3.
                boolean printMode = true;
                StringBuilder builderGoods = new StringBuilder();
                for(String goodId : goodIds) {
                    if(printMode)
                        printMode = false;
                    else
                        builderGoods.append((char) 30);
                    builderGoods.append(goodId);
                }

                // Builds six tab-separated fields: client, contract, goods, start, end, storage.
                // For example, client C1, contract K1, goods G1 and G2, and storage S1 give
                // "C1\tK1\tG1<30>G2\t<start>\t<end>\tS1", with the dates written by
                // DateTimeToServerString.
                StringBuilder builder = new StringBuilder();
                builder.append(actionClientId);
                builder.append('\t');
                builder.append(actionContractId);
                builder.append('\t');
                builder.append(builderGoods.toString());
                builder.append('\t');
                builder.append(Log.DateTimeToServerString(actionStart));
                builder.append('\t');
                builder.append(Log.DateTimeToServerString(actionEnd));
                builder.append('\t');
                builder.append(actionStorageId);

                String command = builder.toString();
                // The cached file is checked only when no goods were requested. If the file named
                // by the "Filename" extra exists in the reports directory, the user chooses to
                // reload or reuse it. The break at the end of this block leaves the switch, so the
                // direct start below runs only when there is no cached file.
                if(builderGoods.length() == 0) {
                    File fileReport = new File(Globals.CurrentDatabase.getReportsDir() + "/" + reportFileName);
                    if (fileReport.exists()) {
                        TypedValue typedValue = new TypedValue();
                        MaterialAlertDialogBuilder builderAlert = null;
                        AlertDialog.Builder builderAlertOld = null;
                        // The builder is chosen by the theme: if actionBarStyle resolves, the
                        // Material builder is used, otherwise the platform AlertDialog.Builder.
                        // Exactly one of the two is non-null, and the same pattern repeats in each
                        // dialog below.
                        if (getTheme().resolveAttribute(R.attr.actionBarStyle, typedValue, true))
                            builderAlert = new MaterialAlertDialogBuilder(this);
                        else
                            builderAlertOld = new AlertDialog.Builder(this);
                        // The message includes the cached file's last-modified time, formatted for
                        // the device.
                        String message = String.format(Globals.context.getString(R.string.msgReportAlreadyLoaded), Log.formatDateTime(this, new Date(fileReport.lastModified())));
                        if (builderAlert != null)
                            builderAlert.setMessage(message);
                        else if (builderAlertOld != null)
                            builderAlertOld.setMessage(message);
                        // The reload button starts the same job as the no-cache path, with the
                        // same command, receiver and autoClose.
                        DialogInterface.OnClickListener be = (dialog, which) -> startLoadReport(actionId, command, resultReceiver, autoClose);
                        if (builderAlert != null)
                            builderAlert.setPositiveButton(R.string.reportUpdate, be);
                        else if (builderAlertOld != null)
                            builderAlertOld.setPositiveButton(R.string.reportUpdate, be);
                        // Reusing the old report counts as success. Setting both the activity
                        // result and the field lets finish signal the ResultReceiver. Without
                        // autoClose, the screen stays open until the user leaves it.
                        be = (dialog, which) -> {
                            setResult(RESULT_OK);
                            resultCode = RESULT_OK;
                            if (autoClose)
                                finish();
                        };
                        if (builderAlert != null)
                            builderAlert.setNegativeButton(R.string.reportShowOld, be);
                        else if (builderAlertOld != null)
                            builderAlertOld.setNegativeButton(R.string.reportShowOld, be);
                        // If the screen is already finishing, no dialog is shown, so no job starts
                        // and the result stays canceled.
                        if (!isFinishing()) {
                            Dialog alertDialog = null;
                            if (builderAlert != null) {
                                alertDialog = builderAlert.create();
                                alertDialog.show();
                            } else if (builderAlertOld != null)
                                alertDialog = builderAlertOld.show();
                        }
                        break;
                    }
                }

                startLoadReport(actionId, command, resultReceiver, autoClose);

            break;

            case "SendErrorLog":
                DataExchangeThread = new LoadPhotoThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, 1);
                DataExchangeThread.start();
            break;
            case "SendErrorLogByEMail":
                // The log is the app database named "Log". If it is missing, only an informational
                // dialog appears and the screen stays open.
                File fileSource = Globals.context.getDatabasePath("Log");

                if(!fileSource.exists()) {
                    TypedValue typedValue = new TypedValue();
                    MaterialAlertDialogBuilder builderAlert = null;
                    AlertDialog.Builder builderAlertOld = null;
                    if(getTheme().resolveAttribute(R.attr.actionBarStyle, typedValue, true))
                        builderAlert = new MaterialAlertDialogBuilder(this);
                    else
                        builderAlertOld = new AlertDialog.Builder(this);
                    if(builderAlert != null)
                        builderAlert.setMessage(R.string.msgLogEmpty);
                    else if(builderAlertOld != null)
                        builderAlertOld.setMessage(R.string.msgLogEmpty);
                    Dialog alertDialog = null;
                    if(builderAlert != null)
                    {
                        alertDialog = builderAlert.create();
                        alertDialog.show();
                    }
                    else if(builderAlertOld != null)
                        alertDialog = builderAlertOld.show();

                    break;
                }

                try {
                    // Any earlier copy in the temp directory is removed first, then the log
                    // database is copied in 64 KiB chunks. The copy, not the live database file,
                    // is what gets shared.
                    File file = new File(Globals.getTempDir() + "/Log");
                    file.delete();
                    file.createNewFile();

                    int read;
                    final byte[] buf = new byte[65536];

                    try (FileInputStream  inputStream  = new FileInputStream(fileSource);
                         FileOutputStream outputStream = new FileOutputStream(file)) {
                        // read returns -1 at end of stream, so the loop ends there.
                        while((read = inputStream.read(buf)) > 0)
                            outputStream.write(buf, 0, read);
                    }

                    // A share chooser with the copy attached. The URI comes from
                    // AppTrace.getFileUri and carries a read grant so the receiving app can open
                    // it. The screen closes as soon as the chooser is started.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("plain/text");
                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Error log from Android device");
                    i.putExtra(android.content.Intent.EXTRA_TEXT, "Log-файл во вложении в формате SQLite.");
                    i.putExtra(android.content.Intent.EXTRA_STREAM, AppTrace.getFileUri(this, file));
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(i, Globals.context.getString(R.string.sendLog)));

                    finish();
                }
                catch (MessageException ex)
                {
                    // A MessageException from the steps above is shown as it is, while an
                    // IOException is also logged. In both cases the screen stays open with no job.
                    Log.alertError(this, ex);
                }
                catch (IOException ex)
                {
                    Log.logError(ex);
                    Log.alertError(this, getString(R.string.error), ex.getMessage(), null);
                }

            break;
            case "UpdateApplication":
                // The user must confirm first, with a message from msgUpdateDeleteDocs. Yes starts
                // LoadPhotoThread with 3, and No closes the screen without starting any job.
                TypedValue typedValue = new TypedValue();
                MaterialAlertDialogBuilder builderAlert = null;
                AlertDialog.Builder builderAlertOld = null;
                if(getTheme().resolveAttribute(R.attr.actionBarStyle, typedValue, true))
                    builderAlert = new MaterialAlertDialogBuilder(this);
                else
                    builderAlertOld = new AlertDialog.Builder(this);
                if(builderAlert != null)
                    builderAlert.setMessage(R.string.msgUpdateDeleteDocs);
                else if(builderAlertOld != null)
                    builderAlertOld.setMessage(R.string.msgUpdateDeleteDocs);
                DialogInterface.OnClickListener be = (dialog, which) -> {
                    DataExchangeThread = new LoadPhotoThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, 3);
                    DataExchangeThread.start();
                };
                if(builderAlert != null)
                    builderAlert.setPositiveButton(R.string.yes, be);
                else if(builderAlertOld != null)
                    builderAlertOld.setPositiveButton(R.string.yes, be);
                be = (dialog, which) -> finish();
                if(builderAlert != null)
                    builderAlert.setNegativeButton(R.string.no, be);
                else if(builderAlertOld != null)
                    builderAlertOld.setNegativeButton(R.string.no, be);
                if(!isFinishing()) {
                    Dialog alertDialog = null;
                    if(builderAlert != null)
                    {
                        alertDialog = builderAlert.create();
                        alertDialog.show();
                    }
                    else if(builderAlertOld != null)
                        alertDialog = builderAlertOld.show();
                }
            break;
        }
    }

    /**
     * Used both by the direct Report path and by the reload button of the cached-report dialog.
     * autoClose is handed to the job, which decides whether to close the screen when done.
     */
    public final void startLoadReport(String actionId, String command, ResultReceiver resultReceiver, boolean autoClose)
    {
        DataExchangeThread = new GetReportThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, actionId, command, resultReceiver);
        ((GetReportThread) DataExchangeThread).autoClose = autoClose;
        DataExchangeThread.start();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only for request code 6 with result data: the file named by the "FilePath" extra is
        // deleted, the result and data are forwarded to this screen's caller, and the screen
        // closes. The superclass still sees every result.
        if(requestCode == 6 && data != null) {
            new File(data.getStringExtra("FilePath")).delete();
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void requestConnectionPassword(final Consumer<String> request, final Runnable callback){
        // The password goes back to the exchange on a worker thread, since the exchange then talks to the server.
        runOnUiThread(() -> {
            // The dialog cannot be cancelled, so the worker gets an answer only through OK, which
            // passes the typed text, possibly empty, or Cancel, which runs callback.
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.msgInvalidPassword)
                    .setView(input)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, which) -> new Thread(() -> request.accept(input.getText().toString())).start())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> new Thread(callback).start())
                    .show();
        });
    }

    @Override
    public final synchronized void AlertMessage(String pMessage)
    {
        // synchronized only orders the posting; the dialog itself is built later on the main
        // thread.
        runOnUiThread(() -> Log.alertMessage(this, null, pMessage));
    }

    @Override
    public final synchronized void AlertError(String pHeader, String pMessage)
    {
        runOnUiThread(() -> Log.alertError(this, pHeader, pMessage, null));
    }

    @Override
    public final synchronized void AlertError(String pMessage)
    {
        runOnUiThread(() -> {
            // The one-argument form is for connection errors and adds a fixed help page Uri to the
            // error dialog. The two-argument form has no link.
            Uri page = Uri.parse("https://vendor.example/help/error_connection.htm");
            Log.alertError(this, getString(R.string.error),
                    pMessage, page);
        });
    }

    @Override
    public final synchronized void AppendText(String pMessage)
    {
        runOnUiThread(() -> {
            // TextProgress's parent is cast to ScrollView. The scroll is posted so it runs after
            // the layout pass that includes the appended text; an immediate fullScroll would stop
            // short of the new line.
            TextView viewProgress = findViewById(R.id.TextProgress);
            viewProgress.append(pMessage);
            ScrollView scrollView = (ScrollView) viewProgress.getParent();
            scrollView.requestLayout();
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        });
    }

    @Override
    public final synchronized void AppendText(SpannableString pMessage)
    {
        runOnUiThread(() -> {
            TextView viewProgress = findViewById(R.id.TextProgress);
            // Appending a SpannableString keeps its styling. Unlike the String form, this one does
            // not call requestLayout before the posted scroll.
            viewProgress.append(pMessage);
            ScrollView scrollView = (ScrollView) viewProgress.getParent();
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        });
    }

    @Override
    public final synchronized void UpdateLastLine(String pMessage)
    {
        runOnUiThread(() -> {
            // Replaces the text after the last newline (char 10) with pMessage, so a progress line
            // can be rewritten in place. For example, "Load\n50%" with "60%" gives "Load\n60%",
            // and text ending in a newline simply gets pMessage appended.
            TextView viewProgress = findViewById(R.id.TextProgress);
            CharSequence text = viewProgress.getText();
            if(text instanceof Spannable)
            {
                // With spans present, the edit is made on a SpannableStringBuilder copy so earlier
                // lines keep their styling. When there is no newline, pos is -1 and the whole text
                // is replaced, except for empty text, where -1 < -1 is false and pMessage is
                // appended.
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                int pos = ssb.toString().lastIndexOf((char)10);
                if(pos < ssb.length() - 1)
                    ssb.replace(pos + 1, ssb.length(), pMessage);
                else
                    ssb.append(pMessage);
                viewProgress.setText(ssb);
            }
            else
            {
                String str = text.toString();
                // Plain-text path: with no newline, lastIndexOf gives -1, substring(0, 0) is
                // empty, and the whole text becomes pMessage.
                viewProgress.setText(str.substring(0, str.lastIndexOf((char) 10) + 1) + pMessage);
            }
            ScrollView scrollView = (ScrollView) viewProgress.getParent();
            scrollView.requestLayout();
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        });
    }

    public void fullLoad(){
        DataExchangeThread = new FullLoadThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this);
        DataExchangeThread.start();
    }

    public void updateLoad(){
        DataExchangeThread = new UpdateLoadThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this);
        DataExchangeThread.start();
    }

    public void sendDocs(){
        DataExchangeThread = new SendDocThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this);
        DataExchangeThread.start();
    }

    public void sendDocument(Intent intent){
        // DocID defaults to -1. A missing or unloadable class name is caught and logged, and the
        // job is then built with a null docClass.
        int id = intent.getIntExtra("DocID", -1);
        String docClassStr = intent.getStringExtra("DocClass");
        Class<? extends DocInfo> docClass = null;
        try {
            //noinspection unchecked
            docClass = (Class<? extends DocInfo>) Class.forName(docClassStr);
        } catch (Exception e) {
            Log.logError(e);
        }

        DataExchangeThread = new SendDocThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, id, docClass);
        DataExchangeThread.start();
    }

    public void improveDocument(Intent intent){
        int id = intent.getIntExtra("DocID", -1);
        String docClassStr = intent.getStringExtra("DocClass");
        Class<? extends DocInfo> docClass = null;
        try {
            //noinspection unchecked
            docClass = (Class<? extends DocInfo>) Class.forName(docClassStr);
        } catch (Exception e) {
            Log.logError(e);
        }

        // The factory builds the DocInfo from the class loaded above, which may be null after a
        // logged failure.
        DocInfo docInfo = new DocInfoFactory().fromClass(Globals.CurrentDatabase, docClass);

        DataExchangeThread = new ImproveDocThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, id, docInfo);
        DataExchangeThread.start();
    }

    public void sendPhotos(){
        DataExchangeThread = new LoadPhotoThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, 2);
        DataExchangeThread.start();
    }

    /**
     * Set in onCreate from the "auto" extra.
     */
    public boolean auto = false;

    @Override
    public final void finish(){
        // The screen is finished first. If the database is gone, the side effects below are
        // skipped.
        super.finish();
        if(Globals.CurrentDatabase == null)
            return;
        // A job still running is only asked to stop. The server is then not saved and the Report
        // receiver is not signalled on this call.
        if(DataExchangeThread != null && DataExchangeThread.getThread().isAlive())
            DataExchangeThread.StopExchange();
        else {
            OutlinedComboBoxWidget spinner = findViewById(R.id.spinnerServer);
            Communication.Server server = (Communication.Server) spinner.get();
            if(server != null) {
                SharedPreferences.Editor edit = Globals.CurrentDatabase.Preferences.edit();
                // The server's descr is stored, and that is what later becomes the default server.
                edit.putString("DefaultServer", server.descr);
                edit.apply();
            }
            Intent intent = getIntent();
            // Only a Report launch whose result was set through the "show old report" button
            // signals its ResultReceiver, with RESULT_OK and no data.
            if(intent.getAction().equals("Report") && resultCode == RESULT_OK) {
                ResultReceiver action = intent.getParcelableExtra("ResultReceiver");
                if(action != null)
                    action.send(RESULT_OK, null);
            }
        }
    }

    @Override
    public final void exchangeCompleted(){

        // Runs on the main thread, where the dialog listeners also replace the field. Taking the
        // old job's monitor before clearing the field lets code that synchronizes on that job
        // object finish first.
        runOnUiThread(() -> {
            if(DataExchangeThread != null)
                synchronized (DataExchangeThread) {
                    DataExchangeThread = null;
                }

            // Once the stop button is hidden, the screen closes by itself only if the job wrote no
            // progress text; otherwise the log stays up for the user to read.
            findViewById(R.id.ButtonStop).setVisibility(View.GONE);
            if(((TextView) findViewById(R.id.TextProgress)).getText().length() <= 0)
                finish();
        });
    }

    @Override
    public final void finalTask(String channelName, String photoCount){

        // Разбор количества новых и старых фото
        int photoNew = 0, photoOld = 0;

        // photoCount is split with the regex from identifier_fhoto_regex. Any piece that contains
        // the new or old marker has every non-digit stripped. For example, a piece that contains
        // the new marker and the digits 12 sets photoNew to 12.
        String[] d = photoCount.split (getString(R.string.identifier_fhoto_regex));
        for (String photo : d)
        {
            if (photo.contains(getString(R.string.identifier_fhoto_new)))
            {
                try {
                    // A piece with the marker but no digits gives parseInt(""), and the resulting
                    // NumberFormatException is logged while the count keeps its previous value.
                    photoNew = Integer.parseInt(photo.replaceAll("[^0-9]", ""));
                } catch (Throwable ex) {
                    Log.logError(ex);
                }
            }
            if (photo.contains(getString(R.string.identifier_fhoto_old)))
            {
                try {
                    photoOld = Integer.parseInt(photo.replaceAll("[^0-9]", ""));
                } catch (Throwable ex) {
                    Log.logError(ex);
                }
            }
        }

        SharedPreferences.Editor edit = Globals.CurrentDatabase.Preferences.edit();
        // The stored "photoNewSize" is the sum of both counts, so 12 new and 3 old give 15.
        edit.putInt("photoNewSize", photoNew + photoOld);
        edit.apply();

        runOnUiThread(() -> {
            TypedValue typedValue = new TypedValue();
            MaterialAlertDialogBuilder builderAlert = null;
            AlertDialog.Builder builderAlertOld = null;
            if(getTheme().resolveAttribute(R.attr.actionBarStyle, typedValue, true))
                builderAlert = new MaterialAlertDialogBuilder(this);
            else
                builderAlertOld = new AlertDialog.Builder(this);
            // The dialog shows the raw photoCount text followed by msgDoLoad.
            String message = photoCount + "\n" + Globals.context.getString(R.string.msgDoLoad);
            if(builderAlert != null)
                builderAlert.setMessage(message);
            else if(builderAlertOld != null)
                builderAlertOld.setMessage(message);
            DialogInterface.OnClickListener be = (dialog, which) ->
            {
                Intent intent = new Intent();
                // Yes starts LoadPhotoThread with the two-argument constructor, the same job as
                // the LoadPhotos action.
                DataExchangeThread = new LoadPhotoThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this);
                DataExchangeThread.start();
            };
            if(builderAlert != null)
                builderAlert.setPositiveButton(R.string.yes, be);
            else if(builderAlertOld != null)
                builderAlertOld.setPositiveButton(R.string.yes, be);
            be = (dialog, which) ->
                    {
                        // Later shows a reminder and then ends the exchange through
                        // exchangeCompleted.
                        AlertMessage(Globals.context.getString(R.string.msgToLoadPhotos) + "\r\n"
                                + Globals.context.getString(R.string.msgLoadComplete));
                        exchangeCompleted();
                    };
            if(builderAlert != null)
                builderAlert.setNegativeButton(R.string.later, be);
            else if(builderAlertOld != null)
                builderAlertOld.setNegativeButton(R.string.later, be);
            if(!isFinishing()) {
                Dialog alertDialog = null;
                if(builderAlert != null)
                {
                    alertDialog = builderAlert.create();
                    alertDialog.show();
                }
                else if(builderAlertOld != null)
                    alertDialog = builderAlertOld.show();
            }
            else
                exchangeCompleted();
        });
    }

    /**
     * The user's answer in prepareTask's dialog. The listeners write it under the lock, and
     * prepareTask reads it after wait returns.
     */
    public boolean result = false;

    @Override
    public boolean prepareTask(String action){
        // Only FullLoad and Update have preconditions. Any other action may proceed at once.
        if(!action.equals("FullLoad") && !action.equals("Update"))
            return true;

        // Nothing to send means the load can go ahead with no questions.
        if(MySellersKt.allDocsSent(Globals.CurrentDatabase, Globals.CurrentDatabase.Database, new DocInfoFactory().getAll(Globals.CurrentDatabase)))
            return true;

        if(AgentSettings.isSendDocsBeforeLoad(Globals.CurrentDatabase.Database)) {
            // The sending job temporarily takes over the field, so that callbacks and the stop
            // button act on it. The previous job is restored afterwards.
            ru.drarilix.multiversion.communication.DataExchangeThread tmp = DataExchangeThread;

            // FullLoad passes -1 and Update passes -2 with no document class, and the sending
            // job's own completion message is suppressed.
            DataExchangeThread = new SendDocThread(new DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database), this, action.equals("FullLoad") ? -1 : -2, null);
            ((SendDocThread) DataExchangeThread).showCompleteMessage = false;
            DataExchangeThread.start();

            try {
                // Blocks the caller until the send ends. An interruption is ignored and the check
                // below runs anyway.
                DataExchangeThread.join();
            } catch (InterruptedException ignored) {
            }

            DataExchangeThread = tmp;
        }

        // The check is repeated because the send may have cleared every pending document.
        if(MySellersKt.allDocsSent(Globals.CurrentDatabase, Globals.CurrentDatabase.Database, new DocInfoFactory().getAll(Globals.CurrentDatabase)))
            return true;

        if(action.equals("FullLoad")) {
            // An automatic run cannot ask the user, so a FullLoad with unsent documents is
            // refused.
            if(auto)
                return false;

            // The lock is held while the dialog is posted and is released only by wait, so the
            // dialog's notify cannot run before the wait starts.
            // Свой объект, а не поле: exchangeCompleted предварительной отправки может обнулить поле.
            final Object lock = new Object();
            synchronized (lock) {
            runOnUiThread(() -> {

                MaterialAlertDialogBuilder builderMaterial = null;
                AlertDialog.Builder builderOld = null;
                if(getTheme().resolveAttribute(R.attr.actionBarStyle, new TypedValue(), true))
                    builderMaterial = new MaterialAlertDialogBuilder(this);
                else
                    builderOld = new AlertDialog.Builder(this);
                if(builderMaterial != null)
                    builderMaterial.setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.msgNotSendFound);
                else
                    builderOld.setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.msgNotSendFound);
                DialogInterface.OnClickListener be = (dialog, which) -> {
                    // The listeners use the lock taken before posting, because exchangeCompleted may
                    // have cleared the field on the UI thread. result is written under the lock before
                    // notify, so the woken thread reads the user's choice.
                    synchronized (lock) {
                        result = true;
                        lock.notify();
                    }
                };
                if(builderMaterial != null) builderMaterial.setPositiveButton(R.string.continueWork, be);
                else builderOld.setPositiveButton(R.string.continueWork, be);
                be = (dialog, which) -> {
                    synchronized (lock) {
                        result = false;
                        lock.notify();
                    }
                };
                if(builderMaterial != null) builderMaterial.setNegativeButton(R.string.cancel, be);
                else builderOld.setNegativeButton(R.string.cancel, be);
                // Neither back nor an outside touch can dismiss the dialog, so only its buttons,
                // or the finishing branch below, call notify.
                Dialog dialog = builderMaterial != null ? builderMaterial.setCancelable(false).create() : builderOld.setCancelable(false).create();
                dialog.setCanceledOnTouchOutside(false);
                if(!isFinishing())
                    dialog.show();
                else
                    synchronized (lock) {
                        result = false;
                        lock.notify();
                    }
            });

                try {
                    // Releases the lock, which lets the posted dialog's listener take it, and
                    // returns once a listener has called notify.
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }

            return result;
        }else if(action.equals("FullLoad"))
            return MySellersKt.allDocsSent(Globals.CurrentDatabase, Globals.CurrentDatabase.Database, new DocInfoFactory().getAll(Globals.CurrentDatabase));

        // An Update with unsent documents still proceeds after the optional send.
        return true;
    }
}
