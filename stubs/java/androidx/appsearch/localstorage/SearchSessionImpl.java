// Stand-in for AndroidX AppSearch's local storage session (no registry here serves it): only the
// members the catalog calls. Documents are matched by prefix on the lower-cased words of their
// string properties; every word of the query must match.
package androidx.appsearch.localstorage;

import androidx.appsearch.app.AppSearchSchema;
import androidx.appsearch.app.GenericDocument;
import androidx.appsearch.app.PutDocumentsRequest;
import androidx.appsearch.app.SearchResult;
import androidx.appsearch.app.SearchResults;
import androidx.appsearch.app.SearchSpec;
import androidx.appsearch.app.SetSchemaRequest;
import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SearchSessionImpl implements Closeable {

    /** One database: its documents by namespace and id, and its schema types. */
    static final class Store {
        private static final Map<String, Store> open = new HashMap<>();
        final File file;
        final LinkedHashMap<String, GenericDocument> documents = new LinkedHashMap<>();
        final Map<String, AppSearchSchema> schemas = new LinkedHashMap<>();

        private Store(File file) {
            this.file = file;
        }

        @SuppressWarnings("unchecked")
        static synchronized Store open(File file) throws Exception {
            Store store = open.get(file.getAbsolutePath());
            if (store == null) {
                store = new Store(file);
                if (file.isFile()) {
                    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                        store.documents.putAll((Map<String, GenericDocument>) in.readObject());
                    }
                }
                open.put(file.getAbsolutePath(), store);
            }
            return store;
        }

        synchronized void flush() throws Exception {
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(new LinkedHashMap<>(documents));
            }
        }
    }

    private final Store store;
    private boolean closed;

    SearchSessionImpl(Store store) {
        this.store = store;
    }

    private static <T> ListenableFuture<T> done(T value) {
        ResolvableFuture<T> future = ResolvableFuture.create();
        future.set(value);
        return future;
    }

    private static <T> ListenableFuture<T> failed(Throwable e) {
        ResolvableFuture<T> future = ResolvableFuture.create();
        future.setException(e);
        return future;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("SearchSession has already been closed");
    }

    public ListenableFuture<Void> setSchemaAsync(SetSchemaRequest request) {
        checkOpen();
        synchronized (store) {
            if (request.isForceOverride()) store.schemas.clear();
            for (AppSearchSchema schema : request.getSchemas()) store.schemas.put(schema.getSchemaType(), schema);
        }
        return done(null);
    }

    public ListenableFuture<Void> putAsync(PutDocumentsRequest request) {
        checkOpen();
        synchronized (store) {
            for (GenericDocument d : request.getGenericDocuments())
                store.documents.put(d.getNamespace() + '\u0000' + d.getId(), d);
        }
        return done(null);
    }

    public ListenableFuture<Void> removeAsync(String query, SearchSpec spec) {
        checkOpen();
        synchronized (store) {
            for (Iterator<GenericDocument> it = store.documents.values().iterator(); it.hasNext(); ) {
                GenericDocument d = it.next();
                if (inNamespaces(d, spec) && relevance(d, terms(query)) >= 0) it.remove();
            }
        }
        return done(null);
    }

    public ListenableFuture<Void> requestFlushAsync() {
        try {
            store.flush();
            return done(null);
        } catch (Exception e) {
            return failed(e);
        }
    }

    public SearchResults search(String query, SearchSpec spec) {
        checkOpen();
        List<String> terms = terms(query);
        List<SearchResult> results = new ArrayList<>();
        synchronized (store) {
            for (GenericDocument d : store.documents.values()) {
                if (!inNamespaces(d, spec)) continue;
                int relevance = relevance(d, terms);
                if (relevance >= 0) results.add(new SearchResult(d, relevance));
            }
        }
        if (spec.getRankingStrategy() == SearchSpec.RANKING_STRATEGY_RELEVANCE_SCORE)
            results.sort((a, b) -> Double.compare(b.getRankingSignal(), a.getRankingSignal()));
        else if (spec.getRankingStrategy() == SearchSpec.RANKING_STRATEGY_DOCUMENT_SCORE)
            results.sort((a, b) -> Integer.compare(b.getGenericDocument().getScore(), a.getGenericDocument().getScore()));
        return new SearchResults(results, spec.getResultCountPerPage());
    }

    @Override
    public void close() {
        closed = true;
    }

    private static boolean inNamespaces(GenericDocument d, SearchSpec spec) {
        return spec.getFilterNamespaces().isEmpty() || spec.getFilterNamespaces().contains(d.getNamespace());
    }

    private static List<String> terms(String query) {
        List<String> terms = new ArrayList<>();
        for (String t : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
            if (!t.isEmpty()) terms.add(t);
        return terms;
    }

    /** -1 when a query word matches no word of the document, else the number of matching words. */
    private static int relevance(GenericDocument d, List<String> terms) {
        List<String> words = new ArrayList<>();
        for (String name : d.getPropertyNames())
            for (String value : d.getPropertyStringArray(name))
                words.addAll(terms(value));
        int relevance = 0;
        for (String term : terms) {
            int matches = 0;
            for (String w : words) if (w.startsWith(term)) matches += w.equals(term) ? 2 : 1;
            if (matches == 0) return -1;
            relevance += matches;
        }
        return relevance;
    }
}
