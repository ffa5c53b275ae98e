// Stand-in for DBFlow 4's DatabaseHolder (com.raizlabs.android.dbflow), which is not served: maps each model class to its database.
package com.raizlabs.android.dbflow.config;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DatabaseHolder {
    protected final Map<Class<?>, DatabaseDefinition> databaseDefinitionMap = new LinkedHashMap<>();

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseDefinitionMap.get(table);
    }

    public void putDatabaseForTable(Class<?> table, DatabaseDefinition databaseDefinition) {
        databaseDefinitionMap.put(table, databaseDefinition);
    }

    void reset() {
        for (DatabaseDefinition database : databaseDefinitionMap.values()) {
            database.reset();
        }
    }
}
