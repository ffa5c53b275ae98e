// Stand-in for DBFlow 4's NameAlias (com.raizlabs.android.dbflow), which is not served: a column name.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

public class NameAlias {
    private final String name;

    private NameAlias(String name) {
        this.name = name;
    }

    public static NameAlias of(String name) {
        return new NameAlias(name);
    }

    /** The quoted name as it stands in a query. */
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(name);
    }
}
