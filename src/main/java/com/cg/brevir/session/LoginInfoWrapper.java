/*
 * Implements ILoginInfo by prefixing each property name with X-CGM- and looking the result up in
 * the header map given to the constructor. A missing header yields null.
 */
package com.cg.brevir.session;

import com.cg.brevir.ILoginInfo;

import java.util.HashMap;

/**
 * Reads the login info from the X-CGM-* request headers, e.g. getUSERID returns X-CGM-USERID.
 */
public class LoginInfoWrapper implements ILoginInfo {
    static final String HEADER_PREFIX = "X-CGM-";
    HashMap<String, String> headers;

    public LoginInfoWrapper(HashMap<String, String> headers) {
        // The map is kept by reference, so later changes to it show through every getter.
        this.headers = headers;
    }

    private String getHeader(String name) {
        // HashMap keys are case-sensitive, so the map must hold names spelled exactly like
        // "X-CGM-USERID". A lower-cased header name would not be found.
        return headers.get(HEADER_PREFIX + name);
    }

    @Override
    public String getCOMPNAME() {
        return getHeader("COMPNAME");
    }

    @Override
    public String getUSERID() {
        return getHeader("USERID");
    }

    @Override
    public String getCLIENTVER() {
        return getHeader("CLIENTVER");
    }

    @Override
    public String getG2EXTENDEDINFO() {
        return getHeader("G2EXTENDEDINFO");
    }

    @Override
    public String getCON() {
        return getHeader("CON");
    }

    @Override
    public String getDBID() {
        return getHeader("DBID");
    }

    @Override
    public String getAUTHUSERID() {
        return getHeader("AUTHUSERID");
    }

    @Override
    public String getCLIENTID() {
        return getHeader("CLIENTID");
    }

    @Override
    public String getAISTYPE() {
        return getHeader("AISTYPE");
    }

    @Override
    public String getAISURL() {
        return getHeader("AISURL");
    }
}
