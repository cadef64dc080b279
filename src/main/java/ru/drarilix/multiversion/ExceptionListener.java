package ru.drarilix.multiversion;

public interface ExceptionListener {

    /**
     * Receives a throwable passed on by whoever caught it.
     */
    void accept(final Throwable e);

}
