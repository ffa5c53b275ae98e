// Stand-in for DBFlow 4's Insert (com.raizlabs.android.dbflow), which is not served: INSERT of the given columns with
// the values as query parameters.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

import java.util.Arrays;

public class Insert<T> {
    private final Class<T> table;
    private IProperty[] columns = new IProperty[0];
    private Object[] values = new Object[0];

    Insert(Class<T> table) {
        this.table = table;
    }

    public Insert<T> columns(IProperty... columns) {
        this.columns = columns;
        return this;
    }

    public Insert<T> values(Object... values) {
        this.values = values;
        return this;
    }

    /** Returns the new row id, or -1 if the insert failed. */
    public long executeInsert() {
        StringBuilder query = new StringBuilder("INSERT INTO ").append(FlowManager.getTableName(table)).append('(');
        for (int i = 0; i < columns.length; i++) {
            query.append(i > 0 ? "," : "").append(columns[i].getNameAlias().getQuery());
        }
        query.append(") VALUES (");
        for (int i = 0; i < values.length; i++) {
            query.append(i > 0 ? ",?" : "?");
        }
        query.append(')');
        DatabaseStatement statement = BaseModelQueriable.compile(FlowManager.getWritableDatabaseForTable(table),
                query.toString(), Arrays.asList(values));
        try {
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }
}
