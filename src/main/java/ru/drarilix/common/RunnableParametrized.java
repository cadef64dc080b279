/*
 * A callback that takes one argument of type T and returns nothing.
 */
package ru.drarilix.common;

public interface RunnableParametrized<T> {
    void run(T parameter);
}
