// Stand-in for DBFlow 4's FlowManager (com.raizlabs.android.dbflow), which is not served: keeps the context that
// databases open with and loads the app's GeneratedDatabaseHolder, which registers the databases and their adapters.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class FlowManager {
    private static final String DEFAULT_DATABASE_HOLDER_CLASSNAME =
            "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";
    private static Context context;
    private static DatabaseHolder holder;

    /**
     * A later call with another context closes the open databases, so they reopen where the new
     * context puts them.
     */
    public static synchronized void init(Context context) {
        if (holder == null) {
            try {
                holder = (DatabaseHolder) Class.forName(DEFAULT_DATABASE_HOLDER_CLASSNAME).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load " + DEFAULT_DATABASE_HOLDER_CLASSNAME, e);
            }
        } else if (FlowManager.context != context) {
            holder.reset();
        }
        FlowManager.context = context;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(...) has not been called");
        }
        return context;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition database = holder == null ? null : holder.getDatabaseForTable(table);
        if (database == null) {
            throw new IllegalArgumentException("Model object: " + table.getName() + " is not registered with a Database.");
        }
        return database;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }
}
