/*
 * Result holder with ERRCODE, ERRMSG and a nested RESULTDATA carrying one appversion string.
 */
package com.fensatra.oemsearch.api;

public class requestAppVersionResult {
    public String ERRCODE;
    public String ERRMSG;
    public RESULTDATA RESULTDATA;

    public class RESULTDATA {
        public String appversion;
    }
}
