// Stand-in for AndroidX AppSearch (no registry here serves it): only the members the catalog calls.
package androidx.appsearch.exceptions;

public class AppSearchException extends Exception {
    public AppSearchException(String message) {
        super(message);
    }

    public AppSearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
