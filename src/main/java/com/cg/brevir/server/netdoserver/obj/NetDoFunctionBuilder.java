/*
 * Collects a routine name and sixteen positional values through setters, then passes them to a new
 * NetDoFunction on build. Any slot that was never set stays null. The builder is not reset by
 * build, so each call creates another NetDoFunction from the current field values, and later
 * setter calls affect only later builds.
 */
package com.cg.brevir.server.netdoserver.obj;

public class NetDoFunctionBuilder {
    String routine;
    Object v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12, v13, v14, v15, v16;

    public NetDoFunction build() {
        // The arguments are passed in the order routine, then v1 to v16, so each setter fills
        // exactly the slot of the same number.
        NetDoFunction result = new NetDoFunction(routine, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12, v13, v14, v15, v16);
        return result;
    }

    public void setRoutine(String routine) {
        this.routine = routine;
    }

    public void setV1(Object v1) {
        this.v1 = v1;
    }

    public void setV2(Object v2) {
        this.v2 = v2;
    }

    public void setV3(Object v3) {
        this.v3 = v3;
    }

    public void setV4(Object v4) {
        this.v4 = v4;
    }

    public void setV5(Object v5) {
        this.v5 = v5;
    }

    public void setV6(Object v6) {
        this.v6 = v6;
    }

    public void setV7(Object v7) {
        this.v7 = v7;
    }

    public void setV8(Object v8) {
        this.v8 = v8;
    }

    public void setV9(Object v9) {
        this.v9 = v9;
    }

    public void setV10(Object v10) {
        this.v10 = v10;
    }

    public void setV11(Object v11) {
        this.v11 = v11;
    }

    public void setV12(Object v12) {
        this.v12 = v12;
    }

    public void setV13(Object v13) {
        this.v13 = v13;
    }

    public void setV14(Object v14) {
        this.v14 = v14;
    }

    public void setV15(Object v15) {
        this.v15 = v15;
    }

    public void setV16(Object v16) {
        this.v16 = v16;
    }
}
