package com.cg.brevir.server.schema;

import com.cg.brevir.server.netdoserver.get.metadata.ISchemaExplorer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads table metadata from SQLite's table_info pragma. A table that does not exist gives a
 * TableInfo without columns.
 */
public class Db3SchemaExplorer implements ISchemaExplorer {
    private static final Logger log = LoggerFactory.getLogger(Db3SchemaExplorer.class);
    DataSource ds;

    public Db3SchemaExplorer(DataSource ds) {
        this.ds = ds;
    }

    @Override
    public TableInfo getTableInfo(String table, Connection con) throws SQLException {
        log.debug(String.format("+getTableInfo|%s", table));
        List<String> columns = new ArrayList<>();
        List<String> pkColumns = new ArrayList<>();
        // pk is the column's 1-based position in the primary key, 0 for other columns
        PreparedStatement statement = con.prepareStatement("SELECT name, pk FROM pragma_table_info(?) ORDER BY pk");
        try {
            // The table name is bound as a value, not spliced into the SQL text.
            statement.setString(1, table);
            ResultSet rs = statement.executeQuery();
            try {
                // Ordering by pk puts non-key columns first and key columns in key order. For
                // example, rows (id,0), (b,2), (a,1) give columns [id, a, b] and pkColumns [a, b].
                while (rs.next()) {
                    columns.add(rs.getString(1));
                    if (rs.getInt(2) > 0) {
                        pkColumns.add(rs.getString(1));
                    }
                }
            } finally {
                // The result set and the statement are closed, but the connection is left open
                // because the caller passed it in.
                rs.close();
            }
        } finally {
            statement.close();
        }
        log.debug(String.format("-getTableInfo|%s|%s|%s", table, columns, pkColumns));
        return new TableInfo(columns, pkColumns);
    }
}
