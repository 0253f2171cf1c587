/*
 * Memoizes table metadata by table name in front of another explorer, so only the first lookup for
 * a table queries the database.
 */
package com.cg.brevir.server.schema;

import com.cg.brevir.server.netdoserver.get.metadata.ISchemaExplorer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Asks the wrapped explorer once per table name and keeps the answer.
 */
public class CachedSchemaExplorer implements ISchemaExplorer {
    ISchemaExplorer schemaExplorer;
    HashMap<String, TableInfo> cache = new HashMap<>();

    public CachedSchemaExplorer(ISchemaExplorer schemaExplorer) {
        this.schemaExplorer = schemaExplorer;
    }

    @Override
    public TableInfo getTableInfo(String table, Connection con) throws SQLException {
        TableInfo result = cache.get(table);
        // A null answer is not remembered and is asked again next time. Keys are exact-case, and
        // entries are never dropped, so a later schema change is not seen.
        if (result == null) {
            result = schemaExplorer.getTableInfo(table, con);
            cache.put(table, result);
        }
        return result;
    }
}
