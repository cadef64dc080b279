/*
 * A GoodRest variant with no fields, so it carries no rest value.
 */
package ru.drarilix.multiversion.database;

public final class Uncountable extends GoodRest {
    public Uncountable() {}
}
