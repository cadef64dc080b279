/*
 * A GoodRest variant carrying one immutable double rest, set by its constructor.
 */
package ru.drarilix.multiversion.database;

public final class Countable extends GoodRest {
    public final double rest;

    public Countable(double rest) {
        this.rest = rest;
    }
}
