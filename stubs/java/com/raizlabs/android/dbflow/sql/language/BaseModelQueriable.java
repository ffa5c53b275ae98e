// Stand-in for DBFlow 4's BaseModelQueriable (com.raizlabs.android.dbflow), which is not served: runs a built query
// on the table's database, with its values passed as parameters, and loads rows through the table's ModelAdapter.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModelQueriable<T> {
    final Class<T> table;

    BaseModelQueriable(Class<T> table) {
        this.table = table;
    }

    abstract void appendQuery(StringBuilder query, List<Object> args);

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> list = new ArrayList<>();
        try (FlowCursor cursor = query(FlowManager.getWritableDatabaseForTable(table))) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        }
        return list;
    }

    /** True when the first column of the first row is above 0, such as a positive COUNT(*). */
    public boolean hasData(DatabaseWrapper wrapper) {
        try (FlowCursor cursor = query(wrapper)) {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        }
    }

    /** Runs an UPDATE or DELETE. */
    public void execute() {
        List<Object> args = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        appendQuery(query, args);
        DatabaseStatement statement = compile(FlowManager.getWritableDatabaseForTable(table), query.toString(), args);
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public AsyncQuery<T> async() {
        return new AsyncQuery<>(this);
    }

    /**
     * DBFlow writes condition values into the SQL text and runs it with no selection arguments.
     * This stub passes them as arguments, each turned into a string, with a Boolean as "1" or "0".
     */
    private FlowCursor query(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        appendQuery(query, args);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            Object arg = args.get(i);
            selectionArgs[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return wrapper.rawQuery(query.toString(), selectionArgs);
    }

    static DatabaseStatement compile(DatabaseWrapper wrapper, String query, List<Object> args) {
        DatabaseStatement statement = wrapper.compileStatement(query);
        for (int i = 0; i < args.size(); i++) {
            statement.bindObject(i + 1, args.get(i));
        }
        return statement;
    }
}
