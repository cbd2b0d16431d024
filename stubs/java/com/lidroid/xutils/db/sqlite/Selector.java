/* Stand-in for xUtils 2's Selector (com.lidroid.xutils.db.sqlite), written for this project: the rows of one entity class that meet
 * "column op value" conditions joined by AND; the values are bound as parameters. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where.setLength(0);
        args.clear();
        return and(columnName, op, value);
    }

    public Selector and(String columnName, String op, Object value) {
        // xUtils 2 also takes operators such as like, in and between, which throw here.
        if (!op.matches("=|!=|<>|<|<=|>|>=")) {
            throw new IllegalArgumentException("operator " + op);
        }
        where.append(where.length() == 0 ? " WHERE " : " AND ")
                .append('"').append(columnName).append("\" ").append(op).append(" ?");
        args.add(value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The query for {@code columns} ("*" or "COUNT(*)") of {@code table} with this selector's conditions. */
    public SqlInfo toSqlInfo(String columns, String table) {
        return new SqlInfo("SELECT " + columns + " FROM \"" + table + "\"" + where, args.toArray());
    }
}
