/* Stand-in for xUtils 2's SqlInfo (com.lidroid.xutils.db.sqlite), written for this project: an SQL text with its bound values. */
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {

    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public String getSql() {
        return sql;
    }

    /** The bound values as the strings that SQLiteDatabase.rawQuery takes. */
    public String[] getBindArgsAsStrings() {
        String[] args = new String[bindArgs.length];
        for (int i = 0; i < bindArgs.length; i++) {
            args[i] = bindArgs[i] == null ? null : String.valueOf(bindArgs[i]);
        }
        return args;
    }
}
