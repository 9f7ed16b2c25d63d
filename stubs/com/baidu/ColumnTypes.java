package com.baidu;

/**
 * Stand-in for Anko SQLite's SqlType and SqlTypeModifier constants (INTEGER, TEXT, PRIMARY KEY):
 * a column type is its SQL text, a modifier is appended to it.
 */
public final class ColumnTypes {
    private final String sql;

    private ColumnTypes(String sql) {
        this.sql = sql;
    }

    public static ColumnTypes integerType() {
        return new ColumnTypes("INTEGER");
    }

    public static ColumnTypes textType() {
        return new ColumnTypes("TEXT");
    }

    public static ColumnTypes primaryKey() {
        return new ColumnTypes("PRIMARY KEY");
    }

    public ColumnTypes withModifier(ColumnTypes modifier) {
        return new ColumnTypes(sql + " " + modifier.sql);
    }

    public String render() {
        return sql;
    }
}
