package com.huawei.hms.push;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appsearch.app.SearchResult;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

import ru.drarilix.catalog.search.SearchController;
import ru.drarilix.multiversion.documents.DrariLixContext;

import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.messages.MessageListActivity;

/**
 * App code under the name its callers give it (no HMS SDK is on the class path): the main form's
 * check for unread messages to the agent.
 */
public final class a {
    private a() {
    }

    /**
     * Opens the message list when the current database holds an unread message to the agent
     * (TableID 6, status 2); the list then refuses to close while one stays unread.
     */
    public static void showNewMessages(Activity activity) {
        if (Globals.CurrentDatabase == null) return;
        SQLiteDatabase db = Globals.CurrentDatabase.Database;
        if (db == null || !db.isOpen()) return;
        try (Cursor cr = db.rawQuery("SELECT ID FROM Messages WHERE TableID=6 AND Status=2", null)) {
            if (!cr.moveToNext()) return;
        }
        Intent intent = new Intent(activity, MessageListActivity.class);
        intent.setAction("DontCloseUnreaded");
        activity.startActivity(intent);
    }

    /**
     * The catalog's goods suggestions for the search field: the goods of the search index whose
     * words match the query (SearchController.searchGoods), read on the calling thread.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<SearchResult> goodsSuggestionsProvider(DrariLixContext context, SearchController controller,
            String query) throws InterruptedException {
        return (List<SearchResult>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (Function2) (scope, continuation) -> controller.searchGoods(query, (Continuation) continuation));
    }
}
