// Stand-in for the LitePal ORM library: the query LitePal.where(...) returns (find, findFirst).
package org.litepal;

import org.litepal.crud.ModelTable;

import java.util.List;

public class FluentQuery {

    private final String condition;
    private final String[] args;

    FluentQuery(String condition, String[] args) {
        this.condition = condition;
        this.args = args;
    }

    /** The matching rows, in insertion order. */
    public <T> List<T> find(Class<T> modelClass) {
        return ModelTable.of(modelClass).find(condition, args, null);
    }

    /** The first matching row, or null when none matches. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = ModelTable.of(modelClass).find(condition, args, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
