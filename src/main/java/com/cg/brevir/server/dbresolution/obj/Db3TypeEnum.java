/*
 * The two database types, BREVIR and LETAK.
 */
package com.cg.brevir.server.dbresolution.obj;

public enum Db3TypeEnum {
    BREVIR, LETAK;
}
