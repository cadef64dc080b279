// Stand-in for AndroidX AppSearch's local storage (no registry here serves it, and its native
// icing library does not load under Robolectric): only the members the catalog calls. Each
// database is kept in memory and written to <files>/appsearch/<name>.bin on flush.
package androidx.appsearch.localstorage;

import android.content.Context;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

public final class LocalStorage {
    private LocalStorage() {
    }

    public static ListenableFuture<SearchSessionImpl> createSearchSession(SearchContext context) {
        ResolvableFuture<SearchSessionImpl> future = ResolvableFuture.create();
        try {
            future.set(new SearchSessionImpl(SearchSessionImpl.Store.open(context.file)));
        } catch (Throwable e) {
            future.setException(e);
        }
        return future;
    }

    public static final class SearchContext {
        final File file;

        SearchContext(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final Context context;
            private final String databaseName;

            public Builder(Context context, String databaseName) {
                this.context = context;
                this.databaseName = databaseName;
            }

            public SearchContext build() {
                return new SearchContext(new File(new File(context.getFilesDir(), "appsearch"), databaseName + ".bin"));
            }
        }
    }
}
