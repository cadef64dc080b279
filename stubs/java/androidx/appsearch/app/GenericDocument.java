// Stand-in for AndroidX AppSearch (no registry here serves it): only the members the catalog calls.
package androidx.appsearch.app;

import androidx.appsearch.exceptions.AppSearchException;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** A document: namespace, id, schema type, score and string properties. */
public class GenericDocument implements Serializable {
    private final String namespace;
    private final String id;
    private final String schemaType;
    private final int score;
    final LinkedHashMap<String, String[]> properties;

    GenericDocument(String namespace, String id, String schemaType, int score, LinkedHashMap<String, String[]> properties) {
        this.namespace = namespace;
        this.id = id;
        this.schemaType = schemaType;
        this.score = score;
        this.properties = properties;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getId() {
        return id;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public int getScore() {
        return score;
    }

    public String[] getPropertyStringArray(String path) {
        String[] values = properties.get(path);
        return values == null ? null : values.clone();
    }

    public java.util.Set<String> getPropertyNames() {
        return java.util.Collections.unmodifiableSet(properties.keySet());
    }

    public String getPropertyString(String path) {
        String[] values = properties.get(path);
        return values == null || values.length == 0 ? null : values[0];
    }

    /** Builds the document of an object through its class's generated factory. */
    @SuppressWarnings("unchecked")
    public static GenericDocument fromDocumentClass(Object document) throws AppSearchException {
        return ((DocumentClassFactory<Object>) factory(document.getClass())).toGenericDocument(document);
    }

    public <T> T toDocumentClass(Class<T> documentClass) throws AppSearchException {
        return factory(documentClass).fromGenericDocument(this);
    }

    @SuppressWarnings("unchecked")
    static <T> DocumentClassFactory<T> factory(Class<T> documentClass) throws AppSearchException {
        String name = documentClass.getPackage().getName() + ".$$__AppSearch__" + documentClass.getSimpleName();
        try {
            return (DocumentClassFactory<T>) Class.forName(name, true, documentClass.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AppSearchException("No document class factory " + name, e);
        }
    }

    public static class Builder<BuilderType> {
        private final String namespace;
        private final String id;
        private final String schemaType;
        private int score;
        private final LinkedHashMap<String, String[]> properties = new LinkedHashMap<>();

        public Builder(String namespace, String id, String schemaType) {
            this.namespace = namespace;
            this.id = id;
            this.schemaType = schemaType;
        }

        @SuppressWarnings("unchecked")
        public BuilderType setScore(int score) {
            this.score = score;
            return (BuilderType) this;
        }

        @SuppressWarnings("unchecked")
        public BuilderType setPropertyString(String name, String... values) {
            properties.put(name, values.clone());
            return (BuilderType) this;
        }

        public GenericDocument build() {
            return new GenericDocument(namespace, id, schemaType, score, new LinkedHashMap<>(properties));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(schemaType + "(" + namespace + "/" + id);
        for (Map.Entry<String, String[]> e : properties.entrySet())
            sb.append(", ").append(e.getKey()).append('=').append(String.join("|", e.getValue()));
        return sb.append(')').toString();
    }
}
