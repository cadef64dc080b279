package ru.drarilix.multiversion.communication;

/**
 * Exposes the running exchange thread and a way to stop it.
 */
public interface DataExchangeThread {
    public void StopExchange();
    public Thread getThread();
}
