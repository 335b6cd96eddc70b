/*
 * Holds ERRCODE, ERRMSG and a nested RESULTDATA with a notice title, content and link URL, all
 * strings.
 */
package com.fensatra.oemsearch.api;

public class requestNotiURLResult {
    public String ERRCODE;
    public String ERRMSG;
    public RESULTDATA RESULTDATA;

    public class RESULTDATA {
        public String noticeTitle;
        public String noticeContent;
        public String noticeLinkUrl;
    }
}
