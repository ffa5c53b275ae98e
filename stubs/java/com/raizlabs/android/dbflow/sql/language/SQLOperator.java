// Stand-in for DBFlow 4's SQLOperator (com.raizlabs.android.dbflow), which is not served: one condition or assignment.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    /** Appends this condition with '?' in place of each value, and adds the values to args. */
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
