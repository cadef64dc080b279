package ru.pelsatro.dbwidgets;

public final class QueryActivity$ObjectInfo {
    public String id;
    public String descr;
    public String info;
    public boolean selected;
}
