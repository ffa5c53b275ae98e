// Stand-in for DBFlow 4's AutoIncrementModelSaver (com.raizlabs.android.dbflow), which is not served: a model without
// an id is inserted without the id column, so SQLite assigns it; one with an id keeps it.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class AutoIncrementModelSaver<T> extends ModelSaver<T> {

    @Override
    public synchronized long insert(T model, DatabaseWrapper wrapper) {
        ModelAdapter<T> adapter = getModelAdapter();
        Number id = adapter.getAutoIncrementingId(model);
        if (id == null || id.longValue() <= 0) {
            return super.insert(model, wrapper);
        }
        DatabaseStatement statement = wrapper.compileStatement(adapter.getCompiledStatementQuery());
        try {
            adapter.bindToStatement(statement, model);
            long rowId = statement.executeInsert();
            if (rowId > INSERT_FAILED) {
                adapter.updateAutoIncrement(model, rowId);
            }
            return rowId;
        } finally {
            statement.close();
        }
    }
}
