package com.cg.brevir.server.netdoserver.get.metadata;

import com.cg.brevir.server.schema.TableInfo;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Supplies table metadata using the caller's connection, which the caller keeps and closes.
 */
public interface ISchemaExplorer {
    /**
     * Vrati info o tabulce
     * @param table
     * @return
     * @throws SQLException
     */
    TableInfo getTableInfo(String table, Connection con) throws SQLException;
}
