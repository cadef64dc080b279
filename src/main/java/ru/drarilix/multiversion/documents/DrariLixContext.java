package ru.drarilix.multiversion.documents;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Currency;
import java.util.Locale;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.DatabaseParams;
import ru.drarilix.multiversion.database.DbModel;
import ru.drarilix.multiversion.database.Metadata;
import ru.drarilix.multiversion.dbobjects.GoodGroup;

/**
 * What a document, a list or an exchange thread works in: an Android context, the database's
 * settings and its open connection. The database model of the database's edition is made on
 * first use. In a parcel only the database goes; it comes back as the current database with the
 * application context.
 */
public class DrariLixContext implements Parcelable {
    public final Context context;
    public final DatabaseParams dbParams;
    public final SQLiteDatabase db;
    private DbModel dbModel;

    public DrariLixContext(Context context, DatabaseParams dbParams, SQLiteDatabase db) {
        this.context = context;
        this.dbParams = dbParams;
        this.db = db;
    }

    public Context getContext() {
        return context;
    }

    public DatabaseParams getDbParams() {
        return dbParams;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * ru.pelsatro.database.DbModel for a 5.4 database, ru.belrorex.database.DbModel for 5.5.
     */
    public synchronized DbModel getDbModel() {
        if (dbModel == null) {
            try {
                dbModel = (DbModel) Class.forName(Globals.getEditionPackage(dbParams.getVersion()) + ".database.DbModel")
                        .getConstructor(DrariLixContext.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return dbModel;
    }

    private CoroutineScope coroutineScope;

    /** A scope of the main thread that outlives a composition (made on first use). */
    public synchronized CoroutineScope getCoroutineScope() {
        if (coroutineScope == null)
            coroutineScope = CoroutineScopeKt.MainScope();
        return coroutineScope;
    }

    /**
     * The labels already on the rows of document docNumber of the document table tableId (their
     * Series, one label a line), which a label scan for that document skips.
     */
    public List<String> getUsedLabels(int tableId, int docNumber) {
        List<String> labels = new ArrayList<>();
        for (Metadata.Table table : dbParams.metadata.Tables.values()) {
            if (table.Id != tableId) continue;
            try (Cursor cursor = db.rawQuery("SELECT Series FROM " + table.Name + " WHERE Doc=?", new String[]{String.valueOf(docNumber)})) {
                while (cursor.moveToNext()) {
                    String series = cursor.getString(0);
                    if (series == null) continue;
                    for (String label : series.split("\n"))
                        if (!label.trim().isEmpty()) labels.add(label);
                }
            }
        }
        return labels;
    }

    /** The groups above group, the top-level one first (the catalog's path to it). */
    public GoodGroup[] getParents(GoodGroup group) {
        List<GoodGroup> parents = new ArrayList<>();
        for (GoodGroup parent = group.getParent(); parent != null; parent = parent.getParent())
            parents.add(0, parent);
        return parents.toArray(new GoodGroup[0]);
    }

    /** The locale of the context's configuration. */
    public Locale getLocale() {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** The currency of that locale. */
    public Currency getCurrency() {
        return NumberFormat.getCurrencyInstance(getLocale()).getCurrency();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(dbParams, flags);
    }

    public static final Parcelable.Creator<DrariLixContext> CREATOR = new Parcelable.Creator<DrariLixContext>() {
        @Override
        public DrariLixContext createFromParcel(Parcel in) {
            DatabaseParams params = in.readParcelable(DatabaseParams.class.getClassLoader());
            return new DrariLixContext(Globals.context, params, params.Database);
        }

        @Override
        public DrariLixContext[] newArray(int size) {
            return new DrariLixContext[size];
        }
    };
}
