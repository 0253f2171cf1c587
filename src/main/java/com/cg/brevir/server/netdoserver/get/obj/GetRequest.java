/*
 * Holds one get call: a database file name, a table name, and parallel column-name and value
 * arrays, where values[i] belongs to columns[i]. It is built either directly or from slots v2 to
 * v5 of a NetDoFunction. The getters return the stored arrays themselves, so changes the server
 * makes to the values are visible here.
 */
package com.cg.brevir.server.netdoserver.get.obj;

import com.cg.brevir.server.netdoserver.obj.NetDoFunction;

import java.util.Arrays;

public class GetRequest {
    String db;
    String table;
    String columns[];
    Object[] values;

    public GetRequest(String db, String table, String[] columns, Object[] values) {
        this.db = db;
        this.table = table;
        this.columns = columns;
        this.values = values;
    }

    /**
     * The casts throw ClassCastException when a slot holds another type. The v1 slot and the slots
     * from v6 on are not read.
     */
    public GetRequest(NetDoFunction input) {
        db = (String) input.getV2();
        table = (String) input.getV3();
        columns = (String[]) input.getV4();
        values = (Object[]) input.getV5();
    }

    @Override
    public String toString() {
        return "GetRequest{" +
                "db='" + db + '\'' +
                ", table='" + table + '\'' +
                ", columns=" + Arrays.toString(columns) +
                ", values=" + Arrays.toString(values) +
                '}';
    }

    public String getDb() {
        return db;
    }

    public String getTable() {
        return table;
    }

    public String[] getColumns() {
        return columns;
    }

    public Object[] getValues() {
        return values;
    }
}
