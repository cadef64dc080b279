/*
 * Holds one query row's Id, Descr and Info, plus whether the row is checked in multi-select mode.
 */
package ru.pelsatro.dbwidgets;

public final class QueryObjectInfo {
    public String id;
    public String descr;
    public String info;
    public boolean selected;
}
