/*
 * Stores leaflet blobs over JDBC in the table brevir.letak, taking a connection from the
 * DataSource for each call and closing it in finally. Ids are lowercased on every read and write,
 * so "ABC" and "abc" address the same row. A read matches both the id and the stored size, and
 * returns null when no row matches. A write counts existing rows for the id, then updates or
 * inserts inside one serializable transaction.
 */
package com.cg.brevir.server.netdoserver.get.letak;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.compress.compressors.CompressorException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class LocalDbLetakCacheExtractor implements LocalCompositeLetakCacheExtractor.ILocalDbLetakCacheExtractor {
    private static final Logger log = LoggerFactory.getLogger(LocalDbLetakCacheExtractor.class);
    DataSource ds;

    public LocalDbLetakCacheExtractor(DataSource ds){
        log.info(String.format("+LocalDbLetakCacheExtractor|%d",Thread.currentThread().getId()));
        this.ds=ds;
        log.info(String.format("-LocalDbLetakCacheExtractor|%d",Thread.currentThread().getId()));
    }

    @Override
    public byte[] readBlobFromCache(String letakId, int letakSize) throws IOException, InvalidCipherTextException, CompressorException, SQLException, ParserConfigurationException, SAXException {
        log.info(String.format("+readBlobFromCache|%s|%d",letakId, letakSize));
        byte[] result=null;
        Connection con = ds.getConnection();
        try{
            // A row stored under a different size counts as a miss, just like a missing row. For
            // example, a row with size 100 is not returned for a request with size 120.
            String sql="SELECT data FROM brevir.letak where \"letakId\"=? AND letaksize=?";
            PreparedStatement st = con.prepareStatement(sql);
            try{
                st.setString(1, letakId.toLowerCase());
                st.setInt(2, letakSize);
                ResultSet rs = st.executeQuery();
                try{
                    // Only the first matching row is read.
                    if (rs.next()){
                        result=rs.getBytes(1);
                    }
                }finally {
                    rs.close();
                }
            }finally {
                st.close();
            }
        }finally{
            con.close();
        }
        log.info(String.format("-readBlobFromCache|%s|%d|%d", letakId, letakSize, (result==null?null:result.length)));
        return result;
    }

    @Override
    public void updateEncryptFileInCache(String letakId, byte[] pdfBlob, int letakSize) throws SQLException  {
        log.info(String.format("+updateEncryptFileInCache|%s|%d|%d", letakId, pdfBlob.length, letakSize));
        Connection con = ds.getConnection();
        try {
            // Auto-commit is off so the count and the following write commit together.
            // Serializable isolation means a conflicting concurrent writer for the same id can
            // make a statement or the commit throw SQLException.
            con.setAutoCommit(false);
            con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            boolean exists=false;
            String sqlSelect="SELECT COUNT(*) FROM brevir.letak WHERE \"letakId\"=?";
            PreparedStatement stSelect = con.prepareStatement(sqlSelect);
            try{
                stSelect.setString(1, letakId.toLowerCase());
                ResultSet rs = stSelect.executeQuery();
                try{
                    if (rs.next()){
                        long count=rs.getLong(1);
                        // Any existing row leads to an update, and the update applies to every row
                        // with that id.
                        if (count>0){
                            exists=true;
                        }
                    }
                }finally {
                    rs.close();
                }
            }finally {
                stSelect.close();
            }

            if (exists){
                String sqlUpdate="UPDATE brevir.letak SET data=?,letaksize=? WHERE \"letakId\"=?";
                PreparedStatement stUpdate = con.prepareStatement(sqlUpdate);
                try{
                    stUpdate.setBytes(1, pdfBlob);
                    stUpdate.setInt(2, letakSize);
                    stUpdate.setString(3, letakId.toLowerCase());
                    stUpdate.executeUpdate();
                }finally{
                    stUpdate.close();
                }
            }else{
                String sqlInsert="INSERT INTO brevir.letak (\"letakId\",data,letaksize) VALUES (?,?,?)";
                PreparedStatement stinsert = con.prepareStatement(sqlInsert);
                try{
                    stinsert.setString(1, letakId.toLowerCase());
                    stinsert.setBytes(2, pdfBlob);
                    stinsert.setInt(3, letakSize);
                    stinsert.executeUpdate();
                }finally {
                    stinsert.close();
                }
            }
            // Reached only if the count and the write both succeed; on an exception nothing is
            // committed and the connection is still closed.
            con.commit();
        } finally{
            con.close();
        }
        log.info(String.format("-updateEncryptFileInCache|%s|%d|%d",letakId, pdfBlob.length, letakSize));
    }
}
