package ru.drarilix.multiversion.database;

import java.util.HashMap;

/**
 * Суперкласс для метаданных БД
 */
public abstract class Metadata {
    /**
     * Tables are keyed by name, so a later put with the same name replaces the earlier one.
     */
    public final HashMap<String, Metadata$Table> Tables = new HashMap<>();
}
