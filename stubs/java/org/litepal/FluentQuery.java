// Stand-in for LitePal's FluentQuery (org.litepal), which is not served.
package org.litepal;

import org.litepal.crud.QueryHandler;

import java.util.List;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return new QueryHandler(LitePal.getDatabase()).onFind(modelClass, conditions);
    }
}
