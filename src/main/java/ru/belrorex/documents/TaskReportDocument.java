/*
 * Stores and transmits a task report: one row in the TaskReports header table, keyed by the
 * document number, plus a table part named TaskReportPhotos. Load fills the fields from that row
 * after the base class load. Save checks the status and report text against the task type, then
 * writes the row with replace. doSerialize rereads the row and emits one tab-separated line ending
 * in CRLF. In memory the status is one of the first two entries of the task_report_statuses array,
 * but it is stored as a boolean that is true only for the first entry.
 */
package ru.belrorex.documents;


import ru.drarilix.multiversion.dbobjects.Client;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;


import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.push.AgentSettings;

import java.util.Date;
import java.util.UUID;



import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.Metadata;
import ru.drarilix.multiversion.documents.DocInfo;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.preferences.UserSettings;

public final class TaskReportDocument extends ru.pelsatro.documents.TaskReportDocument {
    @Override
    public final void Load(int number) {
        super.Load(number);
        // The statuses array is read by position: index 0 pairs with stored value 1 and index 1
        // with any other value. Load and Save both depend on those two entries keeping their
        // order.
        String[] statuses = Globals.context.getResources().getStringArray(R.array.task_report_statuses);

        // The column order of this SELECT fixes the cursor indexes used below, so adding or
        // reordering a column means renumbering every getter call.
        String sql = "SELECT Date,Task,Client,Status,Report,Sent,CreateDate,BackgroundSend,SentMessage, ExtId, WorkTime," +
                "CreateDateTime, CreateLatitude, CreateLongitude, NumberSecond, UniqueId FROM " + getHeaderTable().Name +
                " WHERE ID=" + Integer.toString(number);
        Cursor cursor = getDrarilixContext().db.rawQuery(sql, null);

        // If no row has this ID, the fields keep whatever the base Load left and the cursor is
        // only closed.
        if (cursor.moveToFirst()) {
            setNumber(number);
            setDate(new Date(cursor.getLong(0)));
            // The task lookup gets the report date, as a server date string, along with the task
            // id.
            Task = Tasks.load(getDrarilixContext(), cursor.getString(1), Log.DateToServerString(getDate()));
            Client = ru.drarilix.multiversion.dbobjects.Client.load(cursor.getString(2), getDrarilixContext());
            // Stored 1 becomes statuses[0], and 0 or any other value becomes statuses[1]; for
            // example, a row with Status=2 loads as the second status.
            Status = cursor.getInt(3) == 1 ? statuses[0] : statuses[1];
            Report = cursor.getString(4);
            // Sent, and BackgroundSend below, count as true for any positive integer.
            setSent(cursor.getInt(5) > 0);
            setCreateDate(new Date(cursor.getLong(6)));
            setBackgroundSend(cursor.getInt(7) > 0);
            setSentMessage(cursor.getString(8));
            setExtId(cursor.getString(9));
            setWorkTimeCounter(cursor.getInt(10));

            // Creation time and coordinates are restored together through setBaseValues.
            setBaseValues(cursor.getLong(11), cursor.getDouble(12), cursor.getDouble(13));
            setNumberSecondValue(cursor.getString(14));
            // A null or malformed UniqueId makes UUID.fromString throw, so each loaded row needs a
            // valid UUID string there.
            setUniqueId(UUID.fromString(cursor.getString(15)));
        }

        cursor.close();
    }

    @Override
    public final void Save(boolean backgroundSend) throws MessageException {
        // The base Save runs first. The checks below can still throw after it, and the row is
        // written only when all of them pass.
        super.Save(backgroundSend);
        String[] statuses = Globals.context.getResources().getStringArray(R.array.task_report_statuses);

        // For task type 35, the status must equal one of the first two statuses. Unless it is the
        // first, the report must be non-blank; for example, statuses[1] with report "  " fails the
        // second check.
        if (Task.getType() == 35) {
            // Задачи типа 35: статус обязателен, отчёт - если статус не первый
            if (!Status.equals(statuses[0]) && !Status.equals(statuses[1]))
                throw new MessageException(String.format(Globals.context.getString(R.string.msgFieldEmpty), Globals.context.getString(R.string.labelStatus)));
            if (!Status.equals(statuses[0]) && Report.trim().equals(""))
                throw new MessageException(String.format(Globals.context.getString(R.string.msgFieldEmpty), Globals.context.getString(R.string.report)));

        } else {
            // Все остальные задачи
            if (Report.trim().equals("")) {
                // Every other task type needs non-blank report text whatever the status, and the
                // message names the report field.
                String field = Globals.context.getString(R.string.report);
                throw new MessageException(String.format(Globals.context.getString(R.string.msgFieldEmpty), field));
            }
        }

        // A photo is demanded only when the task requires one, none is attached, and the status is
        // the first one.
        if (Task.getPhotoRequired() && !hasPhoto && Status.equals(statuses[0]))
            throw new MessageException(Globals.context, R.string.msgNoPhotoTask);

        ContentValues values = new ContentValues();
        // ID carries the document number, so the written row is the one Load and doSerialize
        // query.
        values.put("ID", getNumber());
        values.put("Date", getDate().getTime());
        values.put("ExtId", getExtId());
        values.put("Task", Task.Id);
        values.put("Client", Client.Id);
        // Stored as a boolean that is true only for the first status, which Load reads back as 1.
        values.put("Status", Status.equals(statuses[0]));
        values.put("Report", Report);
        values.put("Sent", getSent());
        values.put("CreateDate", getCreateDate().getTime());
       	values.put("WorkTime", getWorkTimeCounter());
        values.put("BackgroundSend", getBackgroundSend());
        // SentMessage is cleared on every save.
        values.put("SentMessage", "");
        values.put("NumberSecond", getNumberSecondValue());
        values.put("UniqueId", getUniqueId().toString());

        // Creation time and coordinates are written only when a creation time exists; otherwise
        // replace leaves those columns at their table defaults.
        if (getCreateDateTime() != null) {
            values.put("CreateDateTime", getCreateDateTime().getTime());
            values.put("CreateLatitude", getCreateLatitude());
            values.put("CreateLongitude", getCreateLongitude());
        }

        // replace returns -1 on failure. The failure is only logged, so Save returns normally and
        // the caller is not told.
        if (getDrarilixContext().db.replace(getHeaderTable().Name, null, values) == -1)
            Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument));
    }

    @Override
    public final void doOpen(Activity activity, int number) {
        Intent intent = new Intent();
        intent.setClass(Globals.context, TaskReportActivity.class);
        intent.setAction("Open");
        intent.putExtra("ID", number);
        activity.startActivity(intent);
    }

    @Override
    public final String doSerialize() {
        // The protocol version decides whether UniqueId is appended at the end of the line.
        UserSettings.ProtocolVersion version = AgentSettings.getProtocolVersion(getDrarilixContext().db);
        StringBuilder serialized = new StringBuilder();
        // This query has its own column order, different from Load's, and indexes 0 to 10 below
        // refer to it.
        String sql = "SELECT Date,ID,Task,Status,Report,CreateDate,WorkTime,CreateDateTime, CreateLatitude, CreateLongitude, UniqueId FROM " + getHeaderTable().Name +
                "\nWHERE ID='" + Integer.toString(getNumber()) + "'";
        Cursor cursor = getDrarilixContext().db.rawQuery(sql, null);

        if (cursor.moveToNext()) {
            // The field order is: date, ID, formatted number, task, status, report, the getPhotos
            // values joined by \037, creation date, and work time. Tabs and line breaks in the
            // report become spaces so the line keeps its field count; for example, "a\tb\nc" is
            // sent as "a b c".
            serialized.append(Log.DateTimeToServerString(new Date(cursor.getLong(0)))).append("\t").append(cursor.getString(1));
            serialized.append("\t").
                    append(formatDocNumber(false)).append("\t").append(cursor.getString(2)).append("\t").
                    append(cursor.getInt(3)).append("\t").append(cursor.getString(4).replaceAll("[\t\r\n]", " ")).append("\t").
                    append(TextUtils.join("\037", getPhotos())).append("\t");
            serialized.append(Log.DateTimeToServerString(new Date(cursor.getLong(5)))).append("\t").append(cursor.getString(6));
        }
        // Creation time and coordinates come from columns 7 to 9.
        serialized.append(serializeCreateAndSendLocations(cursor.getLong(7), cursor.getDouble(8), cursor.getDouble(9)));

        // UniqueId is added only when the protocol version is 5050090 or higher, so older
        // protocols get one field fewer.
        if (version.toInt() >= 5050090)
            serialized.append("\t").append(cursor.getString(10));

        cursor.close();
        // Each serialized document ends with CRLF.
        serialized.append("\r\n");

        return serialized.toString();
    }

    @Override
    public final DocInfo getDocInfo() {
        DocInfoFactory factory = new DocInfoFactory();
        return factory.fromClass(getDrarilixContext().dbParams, TaskReportDocument.class);
    }

    @Override
    public final Metadata.Table getHeaderTable() {
        // Looked up by name in the current database metadata on each call.
        return Globals.CurrentDatabase.metadata.Tables.get("TaskReports");
    }

    @Override
    public final Metadata.Table getTableTable() {
        return Globals.CurrentDatabase.metadata.Tables.get("TaskReportPhotos");
    }

    public TaskReportDocument(DrariLixContext drarilixContext) {
        super(drarilixContext);
    }
}
