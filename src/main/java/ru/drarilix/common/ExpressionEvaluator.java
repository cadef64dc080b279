/*
 * Evaluates SQL expressions over named variables held in a private in-memory SQLite database. Each
 * class is a table with one row, and each variable is a column of that table. The setters create
 * the table and column on first use and then UPDATE that single row. evaluate selects the
 * expression from all tables joined by commas, and the cross join of one-row tables gives exactly
 * one row in which every variable is visible by column name. Classes and Variables record what has
 * been created and are the only existence check, so they must stay in step with the database.
 */
package ru.drarilix.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import ru.drarilix.catalog.huawei.R;

public final class ExpressionEvaluator {
    // <editor-fold desc="Fields">
    @NonNull
    public final Context context;
    /**
     * Holds bracketed table names separated by commas, such as [A],[B]. The text is used verbatim
     * as the FROM clause in evaluate.
     */
    public final StringBuilder Classes = new StringBuilder();
    /**
     * Holds entries of the form [Class.var], separated by commas. The closing bracket keeps a
     * lookup of [A.x] from matching inside [A.xy].
     */
    public final StringBuilder Variables = new StringBuilder();
    public SQLiteDatabase db;
    // </editor-fold>

    public ExpressionEvaluator(@NonNull Context context) {
        this.context = context;
        // Passing a null cursor factory opens an in-memory database, whose contents vanish when it
        // is closed.
        db = SQLiteDatabase.create(null);
    }

    // Создает переменную с указанным именем и типом данных, если такой еще нет
    public void CreateVariable(String className, String varName, String dataType) {
        // Check if table exists
        if (Classes.indexOf("[" + className + "]") == -1) {
            try {
                // SQLite needs at least one column to create a table, hence row_id. The row
                // inserted next must stay the only row, because the setters' UPDATE has no WHERE
                // clause and evaluate needs one row per table.
                db.execSQL("CREATE TABLE [" + className + "](row_id int)");
                db.execSQL("INSERT INTO [" + className + "] DEFAULT VALUES");
            } catch (Exception e) {
                // A failure in either statement, such as a name SQLite rejects, is reported with
                // this message, and the class is not recorded.
                throw new IllegalArgumentException(context.getString(R.string.msgInvalidClassName));
            }
            if (Classes.length() > 0)
                Classes.append(',');
            Classes.append("[" + className + "]");
        }

        // Check if variable exists
        if (Variables.indexOf("[" + className + "." + varName + "]") == -1) {
            try {
                // The column's declared type comes from whichever setter first touches this name.
                // Later setters of another type reuse the column without changing that type.
                db.execSQL("ALTER TABLE [" + className + "] ADD COLUMN [" + varName + "] " + dataType);
            } catch (Exception e) {
                throw new IllegalArgumentException(context.getString(R.string.msgInvalidVarName));
            }
            if (Variables.length() > 0)
                Variables.append(',');
            Variables.append("[" + className + "." + varName + "]");
        }
    }

    // Присваивание переменным значений
    public void setVariable(@NonNull String className, @NonNull String varName, String value) {
        // On first use this creates the table and column; after that it only overwrites the single
        // row.
        CreateVariable(className, varName, "nvarchar(500)");
        SQLiteStatement stmt = null;
        try {
            try {
                // The value is bound as a parameter, and only the class and variable names are
                // concatenated into the SQL.
                stmt = db.compileStatement("UPDATE [" + className + "] SET [" + varName + "]=?1");
                // A null value is stored as SQL NULL.
                if (value == null)
                    stmt.bindNull(1);
                else
                    stmt.bindString(1, value);
                stmt.execute();
            } catch (Exception ex) {
                // Unlike the int and double overloads, this one logs the failure before rethrowing
                // it.
                Log.logError(ex);
                throw new IllegalArgumentException(ex.getMessage());
            }
        } finally {
            if (stmt != null)
                stmt.close();
        }
    }

    public void setVariable(int value, @NonNull String className, @NonNull String varName) {
        CreateVariable(className, varName, "int");
        SQLiteStatement stmt = null;
        try {
            try {
                stmt = db.compileStatement("UPDATE [" + className + "] SET [" + varName + "]=?1");
                stmt.bindLong(1, value);
                stmt.execute();
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }
        } finally {
            if (stmt != null)
                stmt.close();
        }
    }

    public void setVariable(@NonNull String className, @NonNull String varName, double value) {
        CreateVariable(className, varName, "double");
        SQLiteStatement stmt = null;
        try {
            try {
                stmt = db.compileStatement("UPDATE [" + className + "] SET [" + varName + "]=?1");
                stmt.bindDouble(1, value);
                stmt.execute();
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }
        } finally {
            if (stmt != null)
                stmt.close();
        }
    }

    // Получение значений переменных
    public String getStringVariable(@NonNull String className, @NonNull String varName) {
        String value;
        try {
            Cursor cur = db.rawQuery("SELECT [" + varName + "] FROM [" + className + "]", null);
            // If the class or variable is missing, rawQuery throws and the catch returns an empty
            // string. A table with no row also returns empty.
            value = cur.moveToNext() ? cur.getString(0) : "";
            cur.close();
        } catch (Exception ex) {
            value = "";
        }
        return value;
    }

    public int getIntVariable(@NonNull String className, @NonNull String varName) {
        int value;
        try {
            Cursor cur = db.rawQuery("SELECT [" + varName + "] FROM [" + className + "]", null);
            // Uses the same lookup as getStringVariable, with 0 as the fallback for a missing name
            // or row.
            value = cur.moveToNext() ? cur.getInt(0) : 0;
            cur.close();
        } catch (Exception ex) {
            value = 0;
        }
        return value;
    }

    public double getDoubleVariable(@NonNull String className, @NonNull String varName) {
        double value;
        try {
            Cursor cur = db.rawQuery("SELECT [" + varName + "] FROM [" + className + "]", null);
            value = cur.moveToNext() ? cur.getDouble(0) : 0;
            cur.close();
        } catch (Exception ex) {
            value = 0;
        }
        return value;
    }

    public String evaluate(@NonNull String Expr) {
        String result;
        try {
            // For example, after setVariable(5, "A", "x"), evaluate("x*2") runs SELECT CAST((x*2)
            // AS nvarchar(500)) FROM [A] and returns "10". While Classes is empty the FROM clause
            // is bare, so the query fails and an empty string is returned. When two classes share
            // a column name, a plain reference is ambiguous and also yields an empty string, so
            // write [A].[x] instead.
            Cursor cur = db.rawQuery("SELECT CAST((" + Expr + ") AS nvarchar(500)) FROM " + Classes.toString(), null);
            result = cur.moveToFirst() ? cur.getString(0) : "";
            // Результат NULL (переменная со значением null) отдаётся пустой строкой.
            if (result == null)
                result = "";
            cur.close();
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

    @SuppressWarnings({"SqlResolve", "SqlNoDataSourceInspection"})
    public void createTable(@NonNull String fields) {
        // Columns created from fields are recorded in Variables.
        final String CLASS_NAME = "Goods";

        if (Classes.indexOf("[" + CLASS_NAME + "]") == -1) {
            // fields is a raw list of column definitions, such as "name text, price double". A
            // failure here is not wrapped and surfaces as SQLite's own exception. Nothing happens
            // if Goods already exists, including when CreateVariable made it.
            db.execSQL("CREATE TABLE [" + CLASS_NAME + "](" + fields + ")");
            db.execSQL("INSERT INTO [" + CLASS_NAME + "] DEFAULT VALUES");
            // table_info returns one row per column, with the column name at index 1. Every
            // declared column is recorded, so later setters on Goods find it instead of trying
            // ALTER TABLE.
            Cursor cur = db.rawQuery("PRAGMA table_info([" + CLASS_NAME + "])", null);
            while (cur.moveToNext()) {
                if (Variables.length() > 0)
                    Variables.append(',');
                Variables.append("[" + CLASS_NAME + "." + cur.getString(1) + "]");
            }
            cur.close();
            if (Classes.length() > 0)
                Classes.append(',');
            Classes.append("[" + CLASS_NAME + "]");
        }
    }

    public void close() {
        if (db != null)
            db.close();
        // After this, getters and evaluate return their defaults, because the resulting
        // NullPointerException is caught. A second close does nothing.
        db = null;
    }

    @Override
    public void finalize() throws Throwable {
        // This closes the database only if close has not already been called, since close leaves
        // db null.
        if (db != null) {
            db.close();
        }
        super.finalize();
    }
}
