/*
 * Calls GetNetDoMetadataServer directly on the brevir.db3 data source, without the factory. Each
 * call builds a new server for the given source and sends one GetRequest. The tests cover lookup
 * by a two-column primary key whose key order differs from the column order, the reply when no row
 * matches, value equality of two NetDoResponses, and how the source sets the manifest online row.
 */
package com.cg.brevir.server.netdoserver.get.metadata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cg.brevir.TestSupport;
import com.cg.brevir.server.Db3SourceEnum;
import com.cg.brevir.server.dbresolution.Db3Manipulator;
import com.cg.brevir.server.netdoserver.get.obj.GetRequest;
import com.cg.brevir.server.netdoserver.get.obj.GetResponse;
import com.cg.brevir.server.netdoserver.obj.NetDoFunction;
import com.cg.brevir.server.netdoserver.obj.NetDoResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GetNetDoMetadataServerTest {
    final TestSupport support = new TestSupport();

    GetNetDoMetadataServerTest() throws Exception {
        // Every test needs this file, so it is written once here in the constructor.
        support.brevirDb("brevir.db3", "2024-01-01");
        // the key order (a, b) differs from the column order
        support.sqlite("brevir.db3", "CREATE TABLE price(b TEXT, a INTEGER, v TEXT, PRIMARY KEY(a, b))",
                "INSERT INTO price VALUES('x',1,'first'),('y',1,'second')");
    }

    @AfterEach
    void close() {
        support.close();
    }

    GetResponse get(Db3SourceEnum source, String table, String[] columns, Object[] values) throws Exception {
        // A new server over the same file for each call, so only the source argument differs
        // between calls.
        GetNetDoMetadataServer server = new GetNetDoMetadataServer(Db3Manipulator.getDb3DataSource(support.dataDir.resolve("brevir.db3").toString()), source);
        return server.invoke(new GetRequest("brevir.db3", table, columns, values));
    }

    @Test
    void readsByCompositePrimaryKey() throws Exception {
        GetResponse found = get(Db3SourceEnum.SOURCE_OFFLINE, "price", new String[]{"a", "b", "v"}, new Object[]{1, "y", null});
        assertEquals(true, found.getRes());
        // Key (1, "y") selects the row 'second', and the values come back in the order the request
        // listed the columns.
        assertArrayEquals(new Object[]{1, "y", "second"}, found.getValues());
        // the request may list the key columns in another order than the key
        GetResponse reordered = get(Db3SourceEnum.SOURCE_OFFLINE, "price", new String[]{"b", "a", "v"}, new Object[]{"y", 1, null});
        assertArrayEquals(new Object[]{"y", 1, "second"}, reordered.getValues());
        // No row has a = 2, so the result is false.
        GetResponse missing = get(Db3SourceEnum.SOURCE_OFFLINE, "price", new String[]{"a", "b", "v"}, new Object[]{2, "y", "sent"});
        assertEquals(false, missing.getRes());
        // With no match, the request values come back unchanged, including the "sent" placeholder.
        assertArrayEquals(new Object[]{2, "y", "sent"}, missing.getValues());
    }

    @Test
    void twoReadsOfOneRowGiveEqualResponses() throws Exception {
        String[] columns = {"a", "b", "v"};
        // The same input function wraps both replies, so any difference could only come from the
        // two reads.
        NetDoFunction input = new NetDoFunction("NetDo", "ISqlServer.Get", "brevir.db3", "price", columns, new Object[]{1, "y", null}, null, null, null, null, null, null, null, null, null, null, null);
        NetDoResponse first = new NetDoResponse(input, get(Db3SourceEnum.SOURCE_OFFLINE, "price", columns, new Object[]{1, "y", null}));
        NetDoResponse second = new NetDoResponse(input, get(Db3SourceEnum.SOURCE_OFFLINE, "price", columns, new Object[]{1, "y", null}));
        // The two value arrays are separate objects, so these equal replies show that equals and
        // hashCode compare by content.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
    }

    @Test
    void onlineSourceReportsManifestOnline() throws Exception {
        String[] columns = {"property", "value"};
        // Both calls read the same file, so the 1 or 0 comes from the source argument and not from
        // stored data.
        assertArrayEquals(new Object[]{"online", "1"}, get(Db3SourceEnum.SOURCE_ONLINE, "manifest", columns, new Object[]{"online", null}).getValues());
        assertArrayEquals(new Object[]{"online", "0"}, get(Db3SourceEnum.SOURCE_OFFLINE, "manifest", columns, new Object[]{"online", null}).getValues());
    }
}
