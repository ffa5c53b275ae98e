// Stand-in for DBFlow 4's QueryBuilder (com.raizlabs.android.dbflow), which is not served: only its name quoting.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /** Puts a bare name in backticks; a name already quoted is returned as it is. */
    public static String quoteIfNeeded(String name) {
        if (name != null && !name.startsWith("`")) {
            return "`" + name + "`";
        }
        return name;
    }
}
