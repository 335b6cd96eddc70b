/*
 * Holds ERRCODE, ERRMSG and a nested RESULTDATA carrying one termsContent string.
 */
package com.fensatra.oemsearch.api;

public class requestTermDetailResult {
    public String ERRCODE;
    public String ERRMSG;
    public RESULTDATA RESULTDATA;

    public class RESULTDATA {
        public String termsContent;
    }
}
