/*
 * Describes a database schema as tables of typed fields and turns each table into SQLite
 * statements. A subclass fills Tables with Table objects, and each Table's Fields map holds Field
 * column definitions. Table.Create builds one CREATE TABLE statement from those fields plus an
 * optional constraint, runs it, and then runs each stored index statement. A Table can also travel
 * through an Android Parcel, which carries its name, constraint, index list and id but not its
 * fields.
 */
package ru.drarilix.multiversion.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import ru.drarilix.common.Log;

/**
 * Суперкласс для метаданных БД
 */
public abstract class Metadata {
    /**
     * Tables are keyed by a string chosen by whoever fills the map; putting a second table under
     * the same key replaces the first.
     */
    public final HashMap<String, Table> Tables = new HashMap<>();

    /**
     * Поле таблицы метаданных
     */
    public static final class Field {
        public final String Name;
        public final String Type;
        /**
         * Length is read only for char, nchar and nvarchar columns; -1 is set when a constructor
         * takes no length.
         */
        public final int Length;
        public final boolean PrimaryKey;
        /**
         * Default is written verbatim after DEFAULT, so a text default must carry its own quotes;
         * an empty string writes no DEFAULT clause.
         */
        public final String Default;

        public Field(String name, String type) {
            PrimaryKey = false;
            Default = "";
            Name = name;
            Type = type;
            Length = -1;
        }

        public Field(int length, String name, String type) {
            PrimaryKey = false;
            Default = "";
            Name = name;
            Type = type;
            Length = length;
        }

        /**
         * Builds the primary-key text column DESCR, which has no default.
         */
        public Field() {
            Default = "";
            Length = -1;
            PrimaryKey = true;
            Name = "DESCR";
            Type = "text";
        }

        /**
         * The third argument is never read; passing it only selects this overload, which sets
         * default 0. For example, Field("QTY", "money", null) becomes [QTY] decimal(15,5) DEFAULT
         * 0.
         */
        public Field(String name, String type, Object no_constraint) {
            PrimaryKey = false;
            Default = "0";
            Name = name;
            Type = type;
            Length = -1;
        }

        public Field(int length, String name, String type, boolean primaryKey) {
            Default = "";
            PrimaryKey = primaryKey;
            Name = name;
            Type = type;
            Length = length;
        }
    }

    /**
     * Таблица метаданных
     */
    public static final class Table implements Parcelable {
        public final int Id;
        public String Name = "";
        public String Constraint = "";
        public final ArrayList<String> Index = new ArrayList<>();
        public final HashMap<String, Field> Fields = new HashMap<>();

        public Table(String table_name, int file_number) {
            this.Name = table_name;
            Id = file_number;
        }

        /**
         * Returns true only when the table statement and every index statement run without an
         * exception. Otherwise it logs the error and returns false, and a table created before a
         * failing index stays in the database.
         */
        public final boolean Create(SQLiteDatabase database) {

            final StringBuilder sb = new StringBuilder("CREATE TABLE [").append(Name).append("](");

            // Columns come out in HashMap iteration order, not in the order the fields were put
            // in.
            for (Field field : Fields.values()) {
                sb.append("[").append(field.Name).append("] ");

                String fType;
                String fieldType = field.Type;
                fType = "int";
                // Maps the field type to an SQL type. For example, Field(20, "CODE", "nchar")
                // gives [CODE] nchar(20). A type string not matched here yields an empty type, so
                // that column is declared with no type.
                if (!fieldType.equals("int")) {
                    if (fieldType.equals("char")) {
                        int fLength = field.Length;
                        fType = "char(" + Integer.toString(fLength) + ")";
                    } else if (fieldType.equals("nchar")) {
                        int fLength = field.Length;
                        fType = "nchar(" + Integer.toString(fLength) + ")";
                    } else if (fieldType.equals("nvarchar")) {
                        int fLength = field.Length;
                        fType = "nvarchar(" + Integer.toString(fLength) + ")";
                    } else if (fieldType.equals("money")) {
                        fType = "decimal(15,5)";
                    } else if (fieldType.equals("datetime")) {
                        fType = "datetime";
                    } else if (fieldType.equals("bit")) {
                        // bit хранится как int
                        fType = "int";
                    } else {
                        fType = "text";
                        if (!fieldType.equals("text")) fType = "";
                    }
                }
                sb.append(fType);

                String fDefault = field.Default;
                if (fDefault != null && fDefault.length() > 0) {
                    sb.append(" DEFAULT ").append(fDefault);
                }

                if (field.PrimaryKey) sb.append(" PRIMARY KEY");

                sb.append(',');
            }
            // Removes the comma written after the last column.
            sb.deleteCharAt(sb.length() - 1);

            // Constraint text is appended as given, as a table-level clause after the columns.
            if (Constraint.length() > 0) {
                sb.append(", CONSTRAINT ").append(Constraint);
            }
            sb.append(")");

            try {
                database.execSQL(sb.toString());
                // Each Index entry holds the rest of a statement after CREATE INDEX, such as an
                // index name, ON, and the table and its columns. These run only after the table
                // exists.
                for (Object index : Index) database.execSQL("CREATE INDEX " + index);
                return true;
            } catch (Exception e) {
                Log.trace(e);
                Log.logError(e);
                return false;
            }
        }

        // Parcelable implementation
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Table> CREATOR = new Parcelable.Creator<Table>() {
            public Table createFromParcel(Parcel in) {
                return new Table(in);
            }

            public Table[] newArray(int size) {
                return new Table[size];
            }
        };

        /**
         * Reads in the same order that writeToParcel writes. readStringList fills the Index list
         * created at field initialisation, and Fields stays empty.
         */
        public Table(Parcel in) {
            Name = in.readString();
            Constraint = in.readString();
            in.readStringList(Index);
            Id = in.readInt();
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeString(Name);
            out.writeString(Constraint);
            out.writeStringList(Index);
            out.writeInt(Id);
        }
        // /Parcelable implementation
    }
}
