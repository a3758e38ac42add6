// Stand-in for the LitePal ORM library: the static entry point (initialize, findAll, findFirst, where)
// over one android.database.sqlite database file; tables are made from the model classes' fields by
// org.litepal.crud.ModelTable.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.ModelTable;

import java.util.List;

public class LitePal {

    private static final String DATABASE_NAME = "yeastjun.db";

    private static Context appContext;
    private static SQLiteDatabase database;

    /**
     * Remembers the context the database file is opened with. Calling it again (a new Application)
     * closes the open database so the next query opens the file of the new context.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /** Opens (creating it if needed) the database file on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (appContext == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            database = appContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    /** Every row of the model's table, in insertion order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return ModelTable.of(modelClass).find(null, null, null);
    }

    /** The first row of the model's table, or null when it is empty. */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> rows = ModelTable.of(modelClass).find(null, null, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * condition is an SQL WHERE clause over the field names with ? placeholders; args are bound to
     * them as parameters.
     */
    public static FluentQuery where(String condition, String... args) {
        return new FluentQuery(condition, args);
    }
}
