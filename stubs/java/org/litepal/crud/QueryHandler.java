// Stand-in for LitePal's QueryHandler (org.litepal), which is not served: maps a model class to its table (the class's
// simple name, an autoincrement id, one column per instance field) and finds and deletes its rows.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryHandler {
    private final SQLiteDatabase db;

    public QueryHandler(SQLiteDatabase db) {
        this.db = db;
    }

    static String getTableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    static List<Field> getColumnFields(Class<?> modelClass) {
        // A model field named id is listed here like any other, so the table gets a second id
        // column; LitePal instead takes such a field as the table's own id.
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static String getCreateTableSQL(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getColumnFields(modelClass)) {
            Class<?> type = field.getType();
            String columnType = type == String.class ? "TEXT"
                    : type == float.class || type == double.class || type == Float.class || type == Double.class ? "REAL"
                    : "INTEGER";
            sql.append(", ").append(field.getName()).append(' ').append(columnType);
        }
        return sql.append(')').toString();
    }

    static ContentValues getContentValues(LitePalSupport model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : getColumnFields(model.getClass())) {
            Object value = field.get(model);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                values.put(field.getName(), value instanceof Double || value instanceof Float
                        ? ((Number) value).doubleValue() : ((Number) value).longValue());
            } else {
                // Any other value type, Date among them, is stored as its toString text, unlike
                // LitePal, which stores a Date as its milliseconds.
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }

    public <T> List<T> onFind(Class<T> modelClass, String[] conditions) {
        List<T> models = new ArrayList<>();
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        try (Cursor cursor = db.query(getTableName(modelClass), null, where, args, null, null, "id")) {
            List<Field> fields = getColumnFields(modelClass);
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index != -1 && !cursor.isNull(index)) {
                        field.set(model, readValue(cursor, index, field.getType()));
                    }
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + modelClass.getName(), e);
        }
        return models;
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) == 1;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        // Such a field, a Date among them, is read back with getLong, which does not turn that
        // stored text back into the value LitePal would restore.
        return cursor.getLong(index);
    }

    public int onDeleteAll(Class<?> modelClass, String[] conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return db.delete(getTableName(modelClass), where, args);
    }
}
