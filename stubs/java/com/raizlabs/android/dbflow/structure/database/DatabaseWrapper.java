// Stand-in for DBFlow 4's DatabaseWrapper (com.raizlabs.android.dbflow), which is not served: wraps Android's SQLiteDatabase.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * DBFlow's DatabaseWrapper is an interface. Here it is a concrete class over one SQLiteDatabase.
 */
public class DatabaseWrapper {
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String query) {
        database.execSQL(query);
    }

    public DatabaseStatement compileStatement(String rawQuery) {
        return new DatabaseStatement(database.compileStatement(rawQuery));
    }

    public FlowCursor rawQuery(String query, String[] selectionArgs) {
        return new FlowCursor(database.rawQuery(query, selectionArgs));
    }
}
