/*
 * Read-only content provider that answers search suggestion queries with up to 100 clients,
 * ordered by Sort, whose Extra column matches the typed text; insert, update and delete change
 * nothing.
 */
package ru.pelsatro.dbwidgets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.drarilix.multiversion.Globals;

public class ClientsSuggestionProvider extends ContentProvider {
  @Override
  public boolean onCreate() {
    return true;
  }

  @Nullable
  @Override
  public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
    // Lowercases the last path segment and turns spaces into % wildcards, so "ivan petrov" becomes
    // the pattern %ivan%petrov%, which matches both words in that order with anything between
    // them.
    String filter = uri.getLastPathSegment().toLowerCase().replaceAll(" ", "%").toLowerCase();
    // The column aliases use the search suggestion names: _id, the two text lines, and intent data
    // that carries the client Id.
    String request = "SELECT  Clients.ROWID AS _id,\n" +
            "  Clients.DESCR AS suggest_text_2,\n" +
            "  Clients.Address AS suggest_text_1\n," +
            "  Clients.ID AS suggest_intent_data\n" +
            "FROM Clients\n" +
            "WHERE Clients.Extra LIKE ?\n" +
            "ORDER BY Clients.Sort\n" +
            "LIMIT 100";
    return Globals.CurrentDatabase.Database.rawQuery(request, new String[]{"%" + filter + "%"});
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }
}
