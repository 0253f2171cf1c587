/*
 * Looks up one table row by its primary key and copies the row's non-key column values into the
 * request's value array. invoke borrows a connection, gets the table's info from a
 * CachedSchemaExplorer wrapping Db3SchemaExplorer, and calls readRecordFromDb. readRecordFromDb
 * builds the SELECT with generateSql, binds the key values with setupCommandParams and, if a row
 * matched, overwrites the values through updateRow. After the connection is closed, invoke
 * resolves the database file name for this server's source and applies the online-manifest patch.
 * The request's own values array is changed in place and returned in the GetResponse.
 */
package com.cg.brevir.server.netdoserver.get.metadata;

import com.cg.brevir.server.Db3SourceEnum;
import com.cg.brevir.server.dbresolution.Db3DatabaseSourcePathResolver;
import com.cg.brevir.server.dbresolution.obj.Db3TypeEnum;
import com.cg.brevir.server.netdoserver.IGetNetDoServer;
import com.cg.brevir.server.netdoserver.get.obj.GetRequest;
import com.cg.brevir.server.netdoserver.get.obj.GetResponse;
import com.cg.brevir.server.schema.CachedSchemaExplorer;
import com.cg.brevir.server.schema.Db3SchemaExplorer;
import com.cg.brevir.server.schema.TableInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server ktery vraci informace o DB pro metadata
 */
public class GetNetDoMetadataServer implements IGetNetDoServer {

    private static final Logger log = LoggerFactory.getLogger(GetNetDoMetadataServer.class);

    DataSource ds;
    ISchemaExplorer schemaExplorer;
    Db3SourceEnum source;

    public GetNetDoMetadataServer(DataSource ds, Db3SourceEnum source) {
        this.source = source;
        this.ds = ds;
        // The explorer is built once per server instance, so all invoke calls share it.
        schemaExplorer = new CachedSchemaExplorer(new Db3SchemaExplorer(ds));
    }

    @Override
    public GetResponse invoke(GetRequest input) throws SQLException {
        log.debug(String.format("+invoke|%s", input));
        Object[] values = input.getValues();
        Boolean res;
        // The connection is closed in the finally block even when the schema lookup or the query
        // throws; nothing after this block uses it.
        Connection con = ds.getConnection();
        try {
            TableInfo tableInfo = schemaExplorer.getTableInfo(input.getTable(), con);
            res = readRecordFromDb(con, input.getTable(), tableInfo, input.getColumns(), values);
        } finally {
            con.close();
        }
        // The type comes from the file name the client sent, but the returned name is rebuilt from
        // this server's configured source, so it can differ from the requested name.
        Db3TypeEnum db3Type = Db3DatabaseSourcePathResolver.db3TypeFromFileName(input.getDb());
        String database = Db3DatabaseSourcePathResolver.buildDatabaseFileName(source, db3Type);
        // This runs after the database read, so the "1" replaces whatever value was just read for
        // the online row.
        patchManifestOnline(input, values);
        GetResponse result = new GetResponse(res, values, database);
        log.debug(String.format("-invoke|%s", result));
        return result;
    }

    /**
     * Manifest online nastav na 1
     *
     * @param input
     */
    private void patchManifestOnline(GetRequest input, Object[] values) {
        // The table name is compared exactly and is case-sensitive, and the patch applies only to
        // the online source.
        if (source == Db3SourceEnum.SOURCE_ONLINE && "manifest".equals(input.getTable())) {
            // indexOf gives -1 for an absent column, which the check below rejects; the column
            // names are matched case-sensitively here, unlike the key matching in
            // setupCommandParams.
            int propertyColPos = Arrays.asList(input.getColumns()).indexOf("property");
            int valueColPos = Arrays.asList(input.getColumns()).indexOf("value");
            // Example: columns {"property","value"} and values {"online","0"} give property
            // position 0 and value position 1, so values becomes {"online","1"}.
            if (propertyColPos >=0 && valueColPos >=0 && "online".equals(values[propertyColPos])) {
                values[valueColPos]="1";
            }
        }

    }

    /**
     * Returns true when a row matched, and only then are the values overwritten; on false the
     * array keeps the request's values.
     */
    private boolean readRecordFromDb(Connection con, String table, TableInfo tableInfo, String columns[], Object[] values) throws SQLException {
        String sql = generateSql(table, columns, tableInfo);

        // The statement and the result set each close in their own finally blocks, the result set
        // first.
        PreparedStatement statement = con.prepareStatement(sql);
        boolean result;
        try {
            setupCommandParams(columns, values, tableInfo, statement);
            ResultSet resultSet = statement.executeQuery();
            try {
                // Only the first row is read, and any further rows are ignored.
                result = resultSet.next();
                if (result) {
                    updateRow(columns, values, tableInfo, resultSet);
                }
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
        return result;
    }

    /**
     * generateSql selects the columns in request order, so request index i is JDBC column i+1. Key
     * columns are skipped and keep the values the client sent. Unknown columns were selected as
     * NULL, so they come back as null.
     */
    private void updateRow(String[] columns, Object[] values, TableInfo tableInfo, ResultSet resultSet) throws SQLException {
        ResultSetMetaData metadata = resultSet.getMetaData();
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            boolean isPk = tableInfo.isPkColumn(column);
            if (!isPk) {
                Object value = resultSet.getObject(i + 1);
                int columnType = metadata.getColumnType(i + 1);
                values[i] = updateValue(value, columnType);
            }
        }
    }

    /**
     * A FLOAT value is cast to Double and truncated toward zero, so 2.7 becomes 2 and -2.7 becomes
     * -2, while null stays null. VARCHAR and every other type pass through unchanged.
     */
    private Object updateValue(Object value, int columnType) {
        Object result;
        switch (columnType) {
            case Types.FLOAT:
                result = value == null ? null : ((Double) value).intValue();
                break;
            case Types.VARCHAR:
                result = value;
                break;
            default:
                result = value;
                break;
        }
        return result;
    }

    /**
     * Each key value is bound at its column's place in getPkColumns, the WHERE order, whatever
     * order the request lists the columns in. Each key value must be a non-null String or
     * Integer, otherwise IllegalStateException is thrown.
     */
    private void setupCommandParams(String[] columns, Object[] values, TableInfo tableInfo, PreparedStatement statement) throws SQLException {
        int paramCounter = 0;
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            boolean isPk = tableInfo.isPkColumn(column);
            if (isPk) {
                // The scan counts from 1 through getPkColumns and ignores case. With key columns
                // [id, lang] and a request column "LANG", the parameter index is 2. The WHERE
                // clause has one placeholder for each key column, so each of them needs a matching
                // request column.
                paramCounter = 1;
                for (String pkColumn : tableInfo.getPkColumns()) {
                    if (pkColumn.equalsIgnoreCase(column)) break;
                    paramCounter++;
                }
                Object value = values[i];
                if (value == null) {
                    throw new IllegalStateException(String.format("Sloupec %s je null", column));
                }
                if (value instanceof String) {
                    statement.setString(paramCounter, (String) value);
                } else if (value instanceof Integer) {
                    statement.setInt(paramCounter, (Integer) value);
                } else {
                    throw new IllegalStateException(String.format("Pro sloupec %s je neznnámý typ %s", column, value.getClass()));
                }
            }
        }
    }

    /**
     * Example: table item with key id and columns {"id","name","x"}, where x does not exist, gives
     * SELECT id,name,NULL AS "x" FROM "item" WHERE id=?. Known column names and key names are
     * written unquoted. The table name is double-quoted, with any inner quotes doubled.
     */
    private String generateSql(String table, String[] columns, TableInfo tableInfo) {
        StringBuffer sqlbuilder = new StringBuffer();
        sqlbuilder.append("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            if (i != 0) sqlbuilder.append(",");
            if (tableInfo.existsColumn(column)) {
                sqlbuilder.append(column);
            } else {
                // unknown column name is only used as a quoted alias
                sqlbuilder.append("NULL AS \"" + column.replace("\"", "\"\"") + "\"");
            }
        }
        // FROM table
        sqlbuilder.append(" FROM ");
        sqlbuilder.append("\"" + table.replace("\"", "\"\"") + "\"");
        // WHERE
        sqlbuilder.append(" WHERE ");
        int condCounter = 0;
        for (String pkColumn : tableInfo.getPkColumns()) {
            // The post-increment puts " AND " before every condition except the first, so keys
            // [id, lang] give "id=? AND lang=?".
            if (condCounter++ > 0) sqlbuilder.append(" AND ");
            sqlbuilder.append(pkColumn);
            sqlbuilder.append("=?");
        }
        String result = sqlbuilder.toString();
        return result;
    }

    /**
     * Opens and closes its own connection. It returns the value of the first manifest row whose
     * property is createDate, or "" when there is no such row or its value is SQL NULL.
     */
    public String getCreateDate() throws SQLException {
        String result = null;
        Connection con = ds.getConnection();
        try {
            Statement statement = con.createStatement();
            try {
                ResultSet rs = statement.executeQuery("SELECT value FROM manifest WHERE property='createDate'");
                try {
                    if (rs.next()) {
                        result = rs.getString(1);
                        if (rs.wasNull()) result=null;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            con.close();
        }
        if (result == null) result="";
        return result;
    }
}
