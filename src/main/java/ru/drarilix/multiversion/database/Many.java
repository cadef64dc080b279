/*
 * A GoodRest variant carrying one immutable double rest, given at construction.
 */
package ru.drarilix.multiversion.database;

public final class Many extends GoodRest {
    public final double rest;

    public Many(double rest) {
        this.rest = rest;
    }
}
