package ru.drarilix.multiversion.database;

/**
 * Поле таблицы метаданных
 */
public final class Metadata$Field {
    public final String Name;
    public final String Type;
    /**
     * Length is -1 when none is given. Create uses it only for char, nchar and nvarchar.
     */
    public final int Length;
    public final boolean PrimaryKey;
    public final String Default;

    public Metadata$Field(String name, String type) {
        PrimaryKey = false;
        Default = "";
        Name = name;
        Type = type;
        Length = -1;
    }

    public Metadata$Field(int length, String name, String type) {
        PrimaryKey = false;
        Default = "";
        Name = name;
        Type = type;
        Length = length;
    }

    /**
     * The no-argument form is always the text primary key column DESCR.
     */
    public Metadata$Field() {
        Default = "";
        Length = -1;
        PrimaryKey = true;
        Name = "DESCR";
        Type = "text";
    }

    /**
     * The third argument is never read. This form only differs by setting the default to 0.
     */
    public Metadata$Field(String name, String type, Object no_constraint) {
        PrimaryKey = false;
        Default = "0";
        Name = name;
        Type = type;
        Length = -1;
    }

    public Metadata$Field(int length, String name, String type, boolean primaryKey) {
        Default = "";
        PrimaryKey = primaryKey;
        Name = name;
        Type = type;
        Length = length;
    }
}
