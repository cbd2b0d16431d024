/* Stand-in for xUtils 2's DbUtils (com.lidroid.xutils), written for this project: stores plain objects in an SQLite
 * database, one table a class. The table is the class's @Table name or its full name with dots as underscores; the
 * columns are its fields of simple types (numbers, booleans as 0/1, strings, dates as milliseconds) but @Transient
 * ones; the key is the @Id field or the field named id or _id, numbered by the database unless @NoAutoIncrement. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (creating when missing) the app's database of that name. */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void close() {
        db.close();
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Entity table = Entity.of(entity.getClass(), db);
            ContentValues values = table.values(entity);
            long rowId = db.replaceOrThrow(table.name, null, values);
            if (table.autoIncrement && !values.containsKey(table.idColumn)) {
                table.set(table.id, entity, rowId);
            }
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            Entity table = Entity.of(entity.getClass(), db);
            deleteById(entity.getClass(), table.id.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        try {
            Entity table = Entity.of(entityType, db);
            db.delete(table.name, "\"" + table.idColumn + "\" = ?", new String[] {String.valueOf(idValue)});
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public long count(Selector selector) throws DbException {
        Cursor cursor = query(selector, "COUNT(*)");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        Cursor cursor = query(selector, "*");
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) selector.getEntityType();
            Entity table = Entity.of(type, db);
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                result.add(table.read(type, cursor));
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        // This reads every matching row and keeps the first, whereas xUtils 2 limits the query to
        // one row before reading it.
        List<T> all = findAll(selector);
        return all.isEmpty() ? null : all.get(0);
    }

    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            return db.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrings());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private Cursor query(Selector selector, String columns) throws DbException {
        try {
            Entity table = Entity.of(selector.getEntityType(), db);
            return execQuery(selector.toSqlInfo(columns, table.name));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** A class's table: its name, columns and key; the table is created when first used. */
    private static final class Entity {
        final String name;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        Field id;
        String idColumn;
        boolean autoIncrement;

        static Entity of(Class<?> type, SQLiteDatabase db) {
            Entity entity = new Entity(type);
            // Each call runs CREATE TABLE IF NOT EXISTS, so finding, counting or deleting creates
            // a missing table here, whereas xUtils 2 first checks whether the table exists and
            // returns early when it does not.
            db.execSQL(entity.createSql());
            return entity;
        }

        private Entity(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table != null && !table.name().isEmpty() ? table.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Transient.class) || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    Id idAnnotation = field.getAnnotation(Id.class);
                    Column column = field.getAnnotation(Column.class);
                    String columnName = idAnnotation != null && !idAnnotation.column().isEmpty() ? idAnnotation.column()
                            : column != null && !column.column().isEmpty() ? column.column() : field.getName();
                    if (idAnnotation != null || (id == null && (field.getName().equals("id") || field.getName().equals("_id")))) {
                        id = field;
                        idColumn = columnName;
                    }
                    columns.put(columnName, field);
                }
            }
            if (id == null) {
                throw new IllegalArgumentException(type + " has no id field");
            }
            Class<?> idType = id.getType();
            autoIncrement = !id.isAnnotationPresent(NoAutoIncrement.class) && (idType == int.class
                    || idType == Integer.class || idType == long.class || idType == Long.class);
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                if (sql.charAt(sql.length() - 1) != '(') {
                    sql.append(", ");
                }
                sql.append('"').append(column.getKey()).append("\" ").append(sqlType(column.getValue().getType()));
                if (column.getValue() == id) {
                    sql.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            return sql.append(')').toString();
        }

        private static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            }
            if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                return "REAL";
            }
            if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                    || type == Date.class) {
                return type == char.class ? null : "INTEGER";
            }
            return null;
        }

        ContentValues values(Object entity) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Object value = column.getValue().get(entity);
                if (column.getValue() == id && autoIncrement && (value == null || ((Number) value).longValue() == 0)) {
                    continue; // numbered by the database
                }
                String key = column.getKey();
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof String) {
                    values.put(key, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(key, ((Date) value).getTime());
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(key, ((Number) value).doubleValue());
                } else {
                    values.put(key, ((Number) value).longValue());
                }
            }
            return values;
        }

        <T> T read(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                if (index >= 0 && !cursor.isNull(index)) {
                    Field field = column.getValue();
                    Class<?> fieldType = field.getType();
                    if (fieldType == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (fieldType == Date.class) {
                        field.set(entity, new Date(cursor.getLong(index)));
                    } else if (fieldType == double.class || fieldType == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    } else if (fieldType == float.class || fieldType == Float.class) {
                        field.set(entity, cursor.getFloat(index));
                    } else {
                        set(field, entity, cursor.getLong(index));
                    }
                }
            }
            return entity;
        }

        /** Sets an integer or boolean field from the stored number. */
        void set(Field field, Object entity, long value) throws IllegalAccessException {
            Class<?> type = field.getType();
            if (type == boolean.class || type == Boolean.class) {
                field.set(entity, value != 0);
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, (int) value);
            } else if (type == short.class || type == Short.class) {
                field.set(entity, (short) value);
            } else if (type == byte.class || type == Byte.class) {
                field.set(entity, (byte) value);
            } else {
                field.set(entity, value);
            }
        }
    }
}
