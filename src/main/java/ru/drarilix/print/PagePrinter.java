package ru.drarilix.print;

/**
 * Интерфейс для печати страницы
 */
public interface PagePrinter
{
}
