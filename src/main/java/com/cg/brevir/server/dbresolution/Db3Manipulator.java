/*
 * Builds a read-only, UTF-8 SQLite data source for a database file path. No connection is opened
 * here; it happens only when a caller asks the returned data source for one.
 */
package com.cg.brevir.server.dbresolution;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sqlite.SQLiteConfig;
import org.sqlite.javax.SQLiteConnectionPoolDataSource;

public class Db3Manipulator {
    private static final Logger log = LoggerFactory.getLogger(Db3Manipulator.class);


    public static DataSource getDb3DataSource(String brevirDb3Path) {
        log.debug(String.format("+getDb3DataSource|%s", brevirDb3Path));
        SQLiteConfig config = new SQLiteConfig();
        config.setEncoding(SQLiteConfig.Encoding.UTF8);
        // Read-only mode makes SQLite reject writes through connections from this data source.
        config.setReadOnly(true);

        SQLiteConnectionPoolDataSource result = new SQLiteConnectionPoolDataSource(config);

        // The path is appended to the URL as is, so a relative path is resolved by the driver
        // against the working directory.
        String url = "jdbc:sqlite:" + brevirDb3Path;
        result.setUrl(url);
        log.debug(String.format("-getDb3DataSource|%s", result));
        return result;
    }


}
