/*
 * Holds ERRCODE, ERRMSG and a nested RESULTDATA whose updateInterval is text, not a number.
 */
package com.fensatra.oemsearch.api;

public class requestPUSHRegResult {
    public String ERRCODE;
    public String ERRMSG;
    public RESULTDATA RESULTDATA;

    public class RESULTDATA {
        public String updateInterval;
    }
}
