/*
 * Keeps a report on a task as a row in the TaskReports table and turns it into a line for the
 * server. Save validates Report and Status against the task and writes the header row; Load reads
 * it back by number, rebuilding Task, Client and Status. doSerialize emits one tab-separated line,
 * and onDocumentSent reads the server's tab-separated answer and marks the row sent. There is no
 * table part, so getTableTable returns null.
 */
package ru.pelsatro.documents;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;


import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.Metadata;
import ru.drarilix.multiversion.dbobjects.Client;
import ru.drarilix.multiversion.dbobjects.Task;
import ru.drarilix.multiversion.documents.DocInfo;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.documents.DrariLixDocument;

public class TaskReportDocument extends DrariLixDocument {
    public Task Task;
    public Client Client;
    /**
     * Status holds one of the task_report_statuses strings; only whether it equals the first entry
     * is stored.
     */
    public String Report = "";
    public String Status = "";
    public boolean hasPhoto;

    public TaskReportDocument(DrariLixContext context) {
        // Passes fixed empty defaults to the base document with the current date and a fresh
        // random UUID; Client starts as an empty instance until Load replaces it.
        super(context, new Date(), 1, "", "", "", false, false, false, "", new Date(),
                new HashSet<String>(), "", "", "", "", 0, null,
                null, null, UUID.randomUUID());

        hasPhoto = false;
        Client = new Client(getDrarilixContext().dbParams, getDrarilixContext().db);
    }

    @Override
    public Metadata.Table getHeaderTable() {
        return Globals.CurrentDatabase.metadata.Tables.get("TaskReports");
    }

    @Override
    public Metadata.Table getTableTable() {
        return null;
    }

    @Override
    public void New() {
        super.New();

        setDate(Calendar.getInstance().getTime());
    }

    @Override
    public void Save(boolean toServer) throws MessageException {
        // The base Save runs first; the checks below then throw MessageException before any row is
        // written.
        super.Save(toServer);

        final String[] taskStatuses = Globals.context.getResources().getStringArray(R.array.task_report_statuses);

        // For task types other than 35 only a non-blank Report is required. For type 35, Status
        // must be the first or second status entry, and Report may be blank only when Status is
        // the first.
        if (Task.getType() != 35) {
            if (Report.trim().equals("")) {
                String error = String.format(Globals.context.getString(R.string.msgFieldEmpty),Globals.context.getString(R.string.report));
                throw new MessageException(error);
            }
        } else {
            if (!Status.equals(taskStatuses[0]) && !Status.equals(taskStatuses[1])) {
                String error = String.format(Globals.context.getString(R.string.msgFieldEmpty),Globals.context.getString(R.string.labelStatus));
                throw new MessageException(error);
            }
            if (!Status.equals(taskStatuses[0]) && Report.trim().equals("")) {
                String error = String.format(Globals.context.getString(R.string.msgFieldEmpty),Globals.context.getString(R.string.report));
                throw new MessageException(error);
            }
        }
        // A photo is required only when the task demands one and Status is the first entry,
        // whatever the task type.
        if (Task.getPhotoRequired() && !hasPhoto && Status.equals(taskStatuses[0]))
            throw new MessageException(Globals.context, R.string.msgNoPhotoTask);

        ContentValues values = new ContentValues();
        values.put("ID", getNumber());
        values.put("Date", getDate().getTime());
        values.put("ExtId", getExtId());
        values.put("Task", Task.Id);
        values.put("Client", Client.Id);
        // Stored as a boolean, true only for the first status entry; Load maps 1 back to the first
        // entry and anything else to the second.
        values.put("Status", Status.equals(taskStatuses[0]));
        values.put("Report", Report);
        values.put("Sent", getSent());
        values.put("CreateDate", getCreateDate().getTime());
        values.put("WorkTime", getWorkTimeCounter());
        values.put("BackgroundSend", getBackgroundSend());
        values.put("SentMessage", "");

        // replace inserts the row, or replaces one that conflicts on a unique constraint; a
        // failure returns -1 and is only logged, not thrown.
        if (getDrarilixContext().db.replace(getHeaderTable().Name, null, values) == -1) {
            Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument));
        }
    }

    @Override
    public void Load(int number) {
        super.Load(number);
        String[] taskStatuses = Globals.context.getResources().getStringArray(R.array.task_report_statuses);
        String sql = "SELECT Date,Task,Client,Status,Report,Sent,CreateDate,BackgroundSend,SentMessage, ExtId, WorkTime\n" +
                "FROM " + getHeaderTable().Name + " WHERE ID=" + Integer.toString(number);
        Cursor cursor = getDrarilixContext().db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            setNumber(number);
            setDate(new Date(cursor.getLong(0)));
            // The task is looked up by the id in column 1, with the document date passed in server
            // date format.
            Task = com.huawei.hmf.tasks.Tasks.load(getDrarilixContext(), cursor.getString(1),
                    Log.DateToServerString(getDate()));
            Client = Client.load(cursor.getString(2), getDrarilixContext());
            Status = cursor.getInt(3) == 1 ? taskStatuses[0] : taskStatuses[1];
            Report = cursor.getString(4);
            setSent(cursor.getInt(5) > 0);
            setCreateDate(new Date(cursor.getLong(6)));
            setBackgroundSend(cursor.getInt(7) > 0);
            setSentMessage(cursor.getString(8));
            setExtId(cursor.getString(9));
            setWorkTimeCounter(cursor.getInt(10));
        }
        cursor.close();
    }

    @Override
    public String[] getStaticPhotos() {
        String[] photos = Task.getPicture().split("\u001F");
        if (photos.length == 0) return new String[] {};
        if (photos[0].length() == 0) return new String[] {};
        String[] tasksPhotosDir = new String[photos.length];
        for (int i = 0; i < photos.length; ++i) tasksPhotosDir[i] = "ЗаданияПросмотр" + "/" + photos[i];
        return tasksPhotosDir;
    }

    @Override
    public String getClientIdForLocationCheck() {
        return Client == null ? null : Client.Id;
    }

    @Override
    public void onDocumentSent(String answer) throws MessageException {
        // The -1 limit keeps trailing empty fields. Field 1 becomes ExtId, while a non-empty field
        // 2 is logged and thrown as an error; e.g. fields OK, 123 set ExtId to 123 and store an
        // empty SentMessage, but OK, 123, denied throws denied.
        String[] fields = answer.split("\t", -1);
        if (fields.length < 2) throw new MessageException(Globals.context, R.string.msgInvalidServerAnswer);

        String extId = fields.length > 2 ? fields[2] : "";
        Log.logUserAction(String.format(Globals.context.getString(R.string.msgDocumentSentStatus),
                toString(), extId));
        if (extId.length() > 0) throw new MessageException(extId);
        setExtId(fields[1]);

        String sql = "UPDATE " + getHeaderTable().Name + " SET Sent=1, BackgroundSend=0, SentMessage=?, BackgroundSend=0, ExtId=? WHERE ID=" +
                Integer.toString(getNumber());
        getDrarilixContext().db.execSQL(sql, new Object[]{extId, getExtId()});
    }

    @Override
    public void startActivity(Activity activity, int intentCode) throws MessageException {
        // After the base handling, the report screen is opened with action Open and intentCode
        // passed as the ID extra.
        super.startActivity(activity, intentCode);
        doOpen(activity, intentCode);
    }

    public void doOpen(Activity activity, int intentCode) {
        Intent intent = new Intent();
        intent.setClass(Globals.context, TaskReportActivity.class);
        intent.setAction("Open");
        intent.putExtra("ID", intentCode);

        activity.startActivity(intent);
    }

    @Override
    public String Serialize() throws MessageException {
        super.Serialize();
        return doSerialize();
    }

    public String doSerialize() {
        StringBuilder result = new StringBuilder();
        String sql = "SELECT Date,ID,Task,Status,Report,CreateDate,WorkTime\n" +
                "FROM " + getHeaderTable().Name + "\n" +
                "WHERE ID='" + Integer.toString(getNumber()) + "'";
        Cursor cursor = getDrarilixContext().db.rawQuery(sql, null);
        if (cursor.moveToNext()) {

            // The date part comes from Date and the time of day from CreateDate; finish time is
            // CreateDate plus WorkTime seconds, e.g. created at 10:15:00 with WorkTime 90 gives
            // 10:16:30.
            Date date = new Date(cursor.getLong(0));
            Date createDate = new Date(cursor.getLong(5));
            date.setHours(createDate.getHours());
            date.setMinutes(createDate.getMinutes());
            date.setSeconds(createDate.getSeconds());

            int workTime = cursor.getInt(6);
            Date finishTime = new Date(createDate.getTime() + workTime * 1000);

            result
                    .append(Log.DateTimeToServerString(date)).append("\t")
                    .append(cursor.getString(1)).append("\t")
                    .append(formatDocNumber(false)).append("\t")
                    .append(cursor.getString(2)).append("\t")
                    .append(cursor.getInt(3)).append("\t")
                    .append(cursor.getString(4).replaceAll("[\t\r\n]", " ")).append("\t")
                    .append(TextUtils.join("\u001F", getPhotos())).append("\t")
                    .append(Log.DateTimeToServerString(finishTime));
        }
        cursor.close();
        // Every call ends with CRLF; if the row is missing, the result is only that line ending.
        return result.append("\r\n").toString();
    }

    @Override
    public DocInfo getDocInfo() {
        return new DocInfoFactory().fromClass(getDrarilixContext().dbParams, TaskReportDocument.class);
    }
}
