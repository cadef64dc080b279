package ru.drarilix.multiversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Handler that stores each record as a row of the Log table in the app's private "Log" database.
 */
public final class ErrorLogger extends Handler {

    public final SQLiteDatabase db;
    public final SQLiteStatement insertStatement;

    public ErrorLogger() {
        // The database is opened with MODE_PRIVATE on every API level.
        if (Build.VERSION.SDK_INT >= 24) {
            db = Globals.context.openOrCreateDatabase("Log", Context.MODE_PRIVATE, null);
        } else {
            //noinspection deprecation
            db = Globals.context.openOrCreateDatabase("Log", Context.MODE_PRIVATE, null);
        }
        try {
            // Any failure of this probe is taken to mean the table is missing, and it is created.
            db.rawQuery("SELECT Message FROM Log LIMIT 1", null).close();
        } catch (Exception ignored) {
            db.execSQL("CREATE TABLE Log(DateTime long,Sequence int,Level int,Message text)");
        }
        this.insertStatement = db.compileStatement("INSERT INTO Log(DateTime,Sequence,Level,Message) VALUES(?1,?2,?3,?4)");

    }

    @Override
    public final void close() {
        this.insertStatement.close();
        this.db.close();
    }

    @Override
    public final synchronized void publish(LogRecord record) {
        // Records with no message are dropped.
        if (record.getMessage() == null) {
            return;
        }
        SQLiteStatement statement = this.insertStatement;
        long millis = record.getMillis();
        statement.bindLong(1, millis);
        statement.bindLong(2, record.getSequenceNumber());
        statement.bindLong(3, record.getLevel().intValue());
        statement.bindString(4, record.getMessage());
        // Insert failures are swallowed so that logging never throws into the caller.
        try {
            statement.execute();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void flush() {
    }

}
