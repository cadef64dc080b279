/*
 * Contract for an input widget with an untyped value, a hint, error text and a selection callback.
 */
package ru.drarilix.common.widgets;

public interface DrariLixWidget {

    Object get();
    void set(Object value);
    void setHint(String hint);
    void setError(String message);
    void setOnSelectedListener(OnSelectedListener listener);
}
