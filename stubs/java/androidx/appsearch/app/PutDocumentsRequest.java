// Stand-in for AndroidX AppSearch (no registry here serves it): only the members the catalog calls.
package androidx.appsearch.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class PutDocumentsRequest {
    private final List<GenericDocument> documents;

    PutDocumentsRequest(List<GenericDocument> documents) {
        this.documents = Collections.unmodifiableList(documents);
    }

    public List<GenericDocument> getGenericDocuments() {
        return documents;
    }

    public static final class Builder {
        private final List<GenericDocument> documents = new ArrayList<>();

        public Builder addGenericDocuments(Collection<? extends GenericDocument> documents) {
            this.documents.addAll(documents);
            return this;
        }

        public Builder addGenericDocuments(GenericDocument... documents) {
            Collections.addAll(this.documents, documents);
            return this;
        }

        public PutDocumentsRequest build() {
            return new PutDocumentsRequest(new ArrayList<>(documents));
        }
    }
}
