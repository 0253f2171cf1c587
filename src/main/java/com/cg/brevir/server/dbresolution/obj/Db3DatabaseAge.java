/*
 * Holds a single string, the create date of the current server, which is set once in the
 * constructor and exposed through a getter and toString.
 */
package com.cg.brevir.server.dbresolution.obj;

public class Db3DatabaseAge {

    private final String currentServerCreateDate;

    public Db3DatabaseAge(String currentServerCreateDate) {
        this.currentServerCreateDate = currentServerCreateDate;
    }

    @Override
    public String toString() {
        return "Db3DatabaseAge{" +
                "currentServerCreateDate='" + currentServerCreateDate + '\'' +
                '}';
    }

    public String getCurrentServerCreateDate() {
        return currentServerCreateDate;
    }
}
