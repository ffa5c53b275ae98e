// Stand-in for DBFlow 4's Operator (com.raizlabs.android.dbflow), which is not served: a column compared with (or,
// in an UPDATE's SET, assigned) a value that is passed as a query parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {
    private final NameAlias nameAlias;
    private final String operation;
    private final T value;

    private Operator(NameAlias nameAlias, String operation, T value) {
        this.nameAlias = nameAlias;
        this.operation = operation;
        this.value = value;
    }

    public static <T> Operator<T> op(NameAlias nameAlias, String operation, T value) {
        return new Operator<>(nameAlias, operation, value);
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(nameAlias.getQuery());
        if (value == null && !operation.equals("=")) {
            query.append(" IS NOT NULL");
        } else if (value == null) {
            query.append(" IS NULL");
        } else {
            query.append(operation).append('?');
            args.add(value);
        }
    }

    /** Appends this operator as an assignment of an UPDATE's SET: the column, '=' and the value. */
    void appendAssignment(StringBuilder query, List<Object> args) {
        query.append(nameAlias.getQuery()).append("=?");
        args.add(value);
    }
}
