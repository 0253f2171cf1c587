package com.cg.brevir.server.schema;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Columns of one table and its primary-key columns in key order. Names match case-insensitively,
 * as SQLite matches them.
 */
public class TableInfo {
    private final Set<String> columns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> pkColumnSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final List<String> pkColumns;

    public TableInfo(List<String> columns, List<String> pkColumns) {
        this.columns.addAll(columns);
        this.pkColumnSet.addAll(pkColumns);
        this.pkColumns = pkColumns;
    }

    public boolean isPkColumn(String column) {
        return pkColumnSet.contains(column);
    }

    public boolean existsColumn(String column) {
        return columns.contains(column);
    }

    public List<String> getPkColumns() {
        return pkColumns;
    }
}
