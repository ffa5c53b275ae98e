// Stand-in for DBFlow 4's Where (com.raizlabs.android.dbflow), which is not served: WHERE (conditions joined by AND)
// and GROUP BY after a SELECT, DELETE or UPDATE.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Where<T> extends BaseModelQueriable<T> {
    private final BaseModelQueriable<T> parent;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private NameAlias[] groupBy = new NameAlias[0];

    Where(BaseModelQueriable<T> parent, SQLOperator... conditions) {
        super(parent.table);
        this.parent = parent;
        for (SQLOperator condition : conditions) {
            this.conditions.and(condition);
        }
    }

    public Where<T> groupBy(NameAlias... columns) {
        groupBy = columns;
        return this;
    }

    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        parent.appendQuery(query, args);
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        for (int i = 0; i < groupBy.length; i++) {
            query.append(i == 0 ? " GROUP BY " : ",").append(groupBy[i].getQuery());
        }
    }
}
