/*
 * Supplies runtime dependencies: a PostgreSQL DataSource with fixed local connection settings, and
 * the server core object looked up through JNDI.
 */
package com.cg.brevir.support;

import cg.cz.servercore.IServerCore1;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuntimeUtils {
    private static final Logger log = LoggerFactory.getLogger(RuntimeUtils.class);

    public static DataSource createGlobalDb() {
        log.info(String.format("+createGlobalDb"));

        final String MDB = "brevir";

        // PGSimpleDataSource does no pooling, so each getConnection call opens a new physical
        // connection.
        PGSimpleDataSource ds = new PGSimpleDataSource();
        ds.setServerName("127.0.0.1");
        ds.setDatabaseName(MDB);
        ds.setUser("brevir");
        ds.setPassword("<db-password>");
        ds.setPortNumber(12379);


        log.info(String.format("-createGlobalDb|%s", ds));
        return ds;
    }



    /**
     * The name is resolved inside java:comp/env, so the component environment must bind
     * global/servercore; lookup failures propagate as NamingException, and a wrongly typed binding
     * fails the cast.
     */
    public static IServerCore1 getServerCore() throws NamingException {
        Context initCtx = new InitialContext();
        Context envCtx = (Context) initCtx.lookup("java:comp/env");
        IServerCore1 result = (IServerCore1) envCtx.lookup("global/servercore");
        log.debug(String.format("JNDI IServerCore1:%s", result));
        return result;
    }



}
