package org.litepal;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for LitePal's query builder (org.litepal.FluentQuery): a where clause with its
 * parameters, run against a model class's table.
 */
public class FluentQuery {

    private final String where;
    private final String[] args;

    FluentQuery(String... conditions) {
        where = conditions.length == 0 ? null : conditions[0];
        args = conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, where, args);
    }
}
