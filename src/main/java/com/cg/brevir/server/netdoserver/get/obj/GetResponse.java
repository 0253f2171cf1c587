/*
 * Carries the result of a get call: whether a row was found, the values array, and the database
 * file name. getDatabase returns that name typed as Object.
 */
package com.cg.brevir.server.netdoserver.get.obj;

import java.util.Arrays;

public class GetResponse {
    Boolean res;
    Object[] values;
    String database;

    public GetResponse(Boolean res, Object[] values, String database) {
        this.res = res;
        this.values = values;
        this.database = database;
    }

    @Override
    public String toString() {
        return "GetResponse{" +
                "res=" + res +
                ", values=" + Arrays.toString(values) +
                ", database='" + database + '\'' +
                '}';
    }

    public Boolean getRes() {
        return res;
    }

    public Object[] getValues() {
        return values;
    }

    public Object getDatabase() {
        return database;
    }
}
