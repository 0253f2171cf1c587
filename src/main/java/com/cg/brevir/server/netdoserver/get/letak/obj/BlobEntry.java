/*
 * Pairs a byte array with an originalLength value given at construction; neither field is changed
 * afterwards.
 */
package com.cg.brevir.server.netdoserver.get.letak.obj;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlobEntry {
    private static final Logger log = LoggerFactory.getLogger(BlobEntry.class);
    byte[] data;
    int originalLength;

    public BlobEntry(byte[] data, int originalLength){
        this.data=data;
        this.originalLength=originalLength;
    }

    public int getOriginalLength() {
        return originalLength;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString(){
        // Requires data to be non-null, since its length is formatted.
        String result=String.format("BlobEntry{data.length=%d,originalLength=%d}",data.length, this.originalLength);
        return result;
    }
}
