package ru.pelsatro.dbwidgets;

/**
 * Интерфейс для оповещения объекта об изменении чего-нибудь
 */
public interface SomethingChanged {
    void onSomethingChanged();
}
