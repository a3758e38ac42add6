// Stand-in for the LitePal ORM library: the mapping of one model class to its SQLite table (internal to
// the stand-in). Columns are the class's own and inherited fields that are not static, transient or
// @Column(ignore = true). Fields whose type is another model are associations: they get no column, and
// the app loads them with its own queries. Other object fields (lists, maps...) are kept as JSON text.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Maps one model class to a SQLite table that is created on first use and widened with ALTER TABLE
 * ADD COLUMN whenever a field has no column yet. Unlike LitePal, which builds its tables from the
 * classes listed in litepal.xml and upgrades them by database version, this stub has no version
 * number. It never drops or retypes a column. Rows are read and written by reflection over the
 * fields gathered in the constructor.
 */
public final class ModelTable {

    private static final Map<Class<?>, ModelTable> TABLES = new HashMap<>();
    private static final Gson GSON = new Gson();

    // Tables known to exist in the database currently open; cleared when another one is opened.
    private static SQLiteDatabase checkedDatabase;
    private static final Set<String> CHECKED_TABLES = new HashSet<>();

    private final Class<?> modelClass;
    private final String tableName;
    private final List<Field> columns = new ArrayList<>();
    private Field idField;
    private Object freshModel;

    public static synchronized ModelTable of(Class<?> modelClass) {
        ModelTable table = TABLES.get(modelClass);
        if (table == null) {
            table = new ModelTable(modelClass);
            TABLES.put(modelClass, table);
        }
        return table;
    }

    static String[] argsOf(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private ModelTable(Class<?> modelClass) {
        this.modelClass = modelClass;
        // The table is named after the full class name, with dots and $ turned into underscores.
        // LitePal instead names it after the simple class name, so this stub's tables differ from
        // the ones LitePal would create.
        this.tableName = modelClass.getName().replace('.', '_').replace('$', '_');
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.ignore()) {
                    continue;
                }
                // An associated model gets no foreign-key column or join table here. LitePal links
                // associations through such columns or tables, so these links are neither stored
                // nor loaded by this stub.
                if (LitePalSupport.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getName().equalsIgnoreCase("id") && isInteger(field.getType())) {
                    idField = field;
                    continue;
                }
                columns.add(field);
            }
        }
    }

    /** The database with this table created, and any columns added since, before first use. */
    private SQLiteDatabase database() {
        SQLiteDatabase db = LitePal.getDatabase();
        synchronized (ModelTable.class) {
            if (db != checkedDatabase) {
                checkedDatabase = db;
                CHECKED_TABLES.clear();
            }
            if (CHECKED_TABLES.add(tableName)) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
                Set<String> existing = new HashSet<>();
                try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null)) {
                    int nameIndex = cursor.getColumnIndexOrThrow("name");
                    while (cursor.moveToNext()) {
                        existing.add(cursor.getString(nameIndex).toLowerCase());
                    }
                }
                for (Field field : columns) {
                    if (!existing.contains(field.getName().toLowerCase())) {
                        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnDefinition(field));
                    }
                }
            }
        }
        return db;
    }

    private static String columnDefinition(Field field) {
        String definition = field.getName() + " " + sqlType(field.getType());
        Column column = field.getAnnotation(Column.class);
        if (column != null && !column.defaultValue().isEmpty()) {
            // The default is a constant of the model's source, not a value from the app's data.
            definition += " DEFAULT '" + column.defaultValue().replace("'", "''") + "'";
        }
        return definition;
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class;
    }

    private static String sqlType(Class<?> type) {
        if (isInteger(type) || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    public <T> List<T> find(String where, String[] args, String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = database().query(tableName, null, where, args, null, null, "id", limit)) {
            while (cursor.moveToNext()) {
                rows.add(this.<T>read(cursor));
            }
        }
        return rows;
    }

    int count(String where, String[] args) {
        try (Cursor cursor = database().query(tableName, new String[]{"id"}, where, args, null, null, null)) {
            return cursor.getCount();
        }
    }

    boolean save(LitePalSupport model) {
        SQLiteDatabase db = database();
        if (model.baseObjId > 0) {
            ContentValues values = values(model, false, true);
            if (db.update(tableName, values, "id = ?", new String[]{String.valueOf(model.baseObjId)}) > 0) {
                return true;
            }
        }
        long id = db.insert(tableName, null, values(model, false, false));
        if (id == -1) {
            return false;
        }
        setId(model, id);
        return true;
    }

    int updateAll(LitePalSupport model, String where, String[] args) {
        ContentValues values = values(model, true, true);
        if (model.fieldsToSetToDefault != null) {
            ContentValues defaults = values(freshModel(), false, true);
            for (String name : model.fieldsToSetToDefault) {
                if (defaults.containsKey(name)) {
                    values.putObject(name, defaults.get(name));
                }
            }
            model.fieldsToSetToDefault.clear();
        }
        if (values.size() == 0) {
            return 0;
        }
        return database().update(tableName, values, where, args);
    }

    int delete(LitePalSupport model) {
        if (model.baseObjId <= 0) {
            return 0;
        }
        int count = database().delete(tableName, "id = ?", new String[]{String.valueOf(model.baseObjId)});
        setId(model, 0);
        return count;
    }

    private void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        if (idField != null) {
            try {
                setNumber(model, idField, id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The fields as column values. skipDefaults leaves out fields equal to a fresh model's;
     * withNulls writes null fields as NULL instead of leaving them to the column default.
     */
    private ContentValues values(Object model, boolean skipDefaults, boolean withNulls) {
        ContentValues values = new ContentValues();
        try {
            Object fresh = skipDefaults ? freshModel() : null;
            for (Field field : columns) {
                Object value = field.get(model);
                if (skipDefaults && Objects.equals(value, field.get(fresh))) {
                    continue;
                }
                String name = field.getName();
                if (value == null) {
                    if (withNulls) {
                        values.putNull(name);
                    }
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof String || value instanceof Character) {
                    values.put(name, value.toString());
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else {
                    // Any other object field, a collection included, is stored as Gson JSON text
                    // in one column. LitePal instead keeps generic collections of basic types in
                    // separate tables and does not store arbitrary objects.
                    values.put(name, GSON.toJson(value, field.getGenericType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private Object freshModel() {
        if (freshModel == null) {
            freshModel = newModel();
        }
        return freshModel;
    }

    private Object newModel() {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " needs a no-argument constructor", e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T read(Cursor cursor) {
        LitePalSupport model = (LitePalSupport) newModel();
        try {
            setId(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getLong(index) != 0);
                } else if (isInteger(type)) {
                    setNumber(model, field, cursor.getLong(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == char.class || type == Character.class) {
                    String text = cursor.getString(index);
                    if (!text.isEmpty()) {
                        field.set(model, text.charAt(0));
                    }
                } else if (type == Date.class) {
                    field.set(model, new Date(cursor.getLong(index)));
                } else {
                    field.set(model, GSON.fromJson(cursor.getString(index), field.getGenericType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return (T) model;
    }

    private static void setNumber(Object model, Field field, long value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(model, (int) value);
        } else if (type == short.class || type == Short.class) {
            field.set(model, (short) value);
        } else if (type == byte.class || type == Byte.class) {
            field.set(model, (byte) value);
        } else {
            field.set(model, value);
        }
    }
}
