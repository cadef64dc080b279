package ru.drarilix.multiversion.communication;

/**
 * Exposes the running exchange thread and a way to stop it.
 */
public interface DataExchangeThread {
    public void StopExchange();
    public Thread getThread();
    /** Every exchange thread is a Thread: the screen starts it and may wait for it. */
    public void start();
    public void join() throws InterruptedException;
}
