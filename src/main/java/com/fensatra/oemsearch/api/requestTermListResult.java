/*
 * Holds ERRCODE, ERRMSG and an array of term entries. Because orderno is a string, a text sort
 * puts "10" before "9".
 */
package com.fensatra.oemsearch.api;

public class requestTermListResult {
    public String ERRCODE;
    public String ERRMSG;
    public RESULTDATA[] RESULTDATA;

    public class RESULTDATA {
        public String termsid;
        public String termstitle;
        public String requiredYn;
        public String orderno;
    }
}
