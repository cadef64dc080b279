// Stand-in for AndroidX AppSearch (no registry here serves it): only the members the catalog calls.
package androidx.appsearch.app;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/** The results of one search, handed out a page at a time; an empty page is the end. */
public final class SearchResults implements Closeable {
    private final List<SearchResult> results;
    private final int pageSize;
    private int next;

    public SearchResults(List<SearchResult> results, int pageSize) {
        this.results = results;
        this.pageSize = Math.max(1, pageSize);
    }

    public ListenableFuture<List<SearchResult>> getNextPageAsync() {
        int end = Math.min(results.size(), next + pageSize);
        List<SearchResult> page = new ArrayList<>(results.subList(next, end));
        next = end;
        ResolvableFuture<List<SearchResult>> future = ResolvableFuture.create();
        future.set(page);
        return future;
    }

    @Override
    public void close() {
        next = results.size();
    }
}
