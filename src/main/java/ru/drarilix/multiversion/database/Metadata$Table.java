package ru.drarilix.multiversion.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import ru.drarilix.common.Log;

/**
 * Таблица метаданных
 */
public final class Metadata$Table implements Parcelable {
    public final int Id;
    public String Name = "";
    public String Constraint = "";
    public final ArrayList Index = new ArrayList();
    public final HashMap Fields = new HashMap();

    public Metadata$Table(String table_name, int file_number) {
        this.Name = table_name;
        Id = file_number;
    }

    /**
     * Runs CREATE TABLE, then one CREATE INDEX per Index entry. It logs the error and returns
     * false on the first failure, which may come after the table already exists. Columns follow
     * HashMap iteration order, not insertion order.
     */
    public final boolean Create(SQLiteDatabase database) {

        final StringBuilder sb = new StringBuilder("CREATE TABLE [").append(Name).append("](");

        for (Metadata$Field field : (Collection<Metadata$Field>) Fields.values()) {
            sb.append("[").append(field.Name).append("] ");

            String fType;
            String fieldType = field.Type;
            fType = "int";
            // Type mapping: int and bit become int, and char, nchar and nvarchar take Length, e.g.
            // char(20). Money becomes decimal(15,5) and text stays text. Any other name leaves the
            // column with no type.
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
            // An empty default is skipped. The value is written unquoted, e.g. DEFAULT 0.
            if (fDefault != null && fDefault.length() > 0) {
                sb.append(" DEFAULT ").append(fDefault);
            }

            if (field.PrimaryKey) sb.append(" PRIMARY KEY");

            sb.append(',');
        }
        // Drops the comma after the last column.
        sb.deleteCharAt(sb.length() - 1);

        if (Constraint.length() > 0) {
            sb.append(", CONSTRAINT ").append(Constraint);
        }
        sb.append(")");

        try {
            database.execSQL(sb.toString());
            // Each Index entry is the whole text after CREATE INDEX, so it must hold the index
            // name and its ON clause.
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

    public static final Parcelable.Creator<Metadata$Table> CREATOR = new Parcelable.Creator<Metadata$Table>() {
        public Metadata$Table createFromParcel(Parcel in) {
            return new Metadata$Table(in);
        }

        public Metadata$Table[] newArray(int size) {
            return new Metadata$Table[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes: Name, Constraint, Index, Id. Change both
     * together.
     */
    public Metadata$Table(Parcel in) {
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
