// Stand-in for AndroidX AppSearch (no registry here serves it): only the members the catalog calls.
package androidx.appsearch.app;

import androidx.appsearch.exceptions.AppSearchException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SetSchemaRequest {
    private final List<AppSearchSchema> schemas;
    private final boolean forceOverride;

    SetSchemaRequest(List<AppSearchSchema> schemas, boolean forceOverride) {
        this.schemas = Collections.unmodifiableList(schemas);
        this.forceOverride = forceOverride;
    }

    public List<AppSearchSchema> getSchemas() {
        return schemas;
    }

    public boolean isForceOverride() {
        return forceOverride;
    }

    public static final class Builder {
        private final List<AppSearchSchema> schemas = new ArrayList<>();
        private boolean forceOverride;

        /** Adds the schema of each document class, read from its generated factory. */
        public Builder addDocumentClasses(Class<?>... documentClasses) throws AppSearchException {
            for (Class<?> c : documentClasses) schemas.add(GenericDocument.factory(c).getSchema());
            return this;
        }

        public Builder setForceOverride(boolean forceOverride) {
            this.forceOverride = forceOverride;
            return this;
        }

        public SetSchemaRequest build() {
            return new SetSchemaRequest(new ArrayList<>(schemas), forceOverride);
        }
    }
}
