// Stand-in for DBFlow 4's SQLite query entry point (com.raizlabs.android.dbflow), which is not served.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class SQLite {

    /** With no properties every column is selected. */
    public static Select select(IProperty... properties) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            columns.append(columns.length() > 0 ? "," : "").append(property.getNameAlias().getQuery());
        }
        return new Select(columns.length() > 0 ? columns.toString() : "*");
    }

    public static Select selectCountOf(IProperty... properties) {
        return new Select("COUNT(*)");
    }

    public static <T> Insert<T> insert(Class<T> table) {
        return new Insert<>(table);
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }

    public static Delete delete() {
        return new Delete();
    }
}
