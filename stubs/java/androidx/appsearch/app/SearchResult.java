// Stand-in for AndroidX AppSearch (no registry here serves it): only the members the catalog calls.
package androidx.appsearch.app;

import androidx.appsearch.exceptions.AppSearchException;

public final class SearchResult {
    private final GenericDocument document;
    private final double rankingSignal;

    public SearchResult(GenericDocument document, double rankingSignal) {
        this.document = document;
        this.rankingSignal = rankingSignal;
    }

    public GenericDocument getGenericDocument() {
        return document;
    }

    public <T> T getDocument(Class<T> documentClass) throws AppSearchException {
        return document.toDocumentClass(documentClass);
    }

    public double getRankingSignal() {
        return rankingSignal;
    }
}
