/*
 * Holds one decoded NetDo call as a routine name plus sixteen positional values. The constructor
 * sets them once and the matching getters read them back.
 */
package com.cg.brevir.server.netdoserver.obj;

/**
 * Parsed NetDo call: the routine name and the sixteen parameter slots v1 to v16.
 */
public class NetDoFunction {
    String routine;
    /**
     * Values are untyped and positional. In requests built by TestSupport.netDo, v2 carries the
     * database file, v3 the table, v4 the column names and v5 the values, and v6 to v16 are nil.
     */
    Object v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12, v13, v14, v15, v16;

    /**
     * Arguments map to slots by position only. All of them are Object, so swapping two arguments
     * still compiles and silently moves data into the wrong slot.
     */
    public NetDoFunction(String routine, Object v1, Object v2, Object v3, Object v4, Object v5, Object v6, Object v7, Object v8, Object v9, Object v10, Object v11, Object v12, Object v13, Object v14, Object v15, Object v16) {
        this.routine = routine;
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
        this.v4 = v4;
        this.v5 = v5;
        this.v6 = v6;
        this.v7 = v7;
        this.v8 = v8;
        this.v9 = v9;
        this.v10 = v10;
        this.v11 = v11;
        this.v12 = v12;
        this.v13 = v13;
        this.v14 = v14;
        this.v15 = v15;
        this.v16 = v16;
    }

    public Object getV1() {
        return v1;
    }

    public Object getV2() {
        return v2;
    }

    public Object getV3() {
        return v3;
    }

    public Object getV4() {
        return v4;
    }

    public Object getV5() {
        return v5;
    }

    public Object getV6() {
        return v6;
    }

    public Object getV7() {
        return v7;
    }

    public Object getV8() {
        return v8;
    }

    public Object getV9() {
        return v9;
    }

    public Object getV10() {
        return v10;
    }

    public Object getV11() {
        return v11;
    }

    public Object getV12() {
        return v12;
    }

    public Object getV13() {
        return v13;
    }

    public Object getV14() {
        return v14;
    }

    public Object getV15() {
        return v15;
    }

    public Object getV16() {
        return v16;
    }
}
