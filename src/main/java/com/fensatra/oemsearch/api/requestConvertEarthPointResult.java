/*
 * Holds ERRCODE, ERRMSG and one nested RESULTDATA whose X, Y and COORDTYPE are all strings.
 */
package com.fensatra.oemsearch.api;

public class requestConvertEarthPointResult {
    public String ERRCODE;
    public String ERRMSG;
    public RESULTDATA RESULTDATA;

    public class RESULTDATA {
        public String X;
        public String Y;
        public String COORDTYPE;
    }
}
