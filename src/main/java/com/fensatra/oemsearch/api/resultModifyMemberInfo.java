/*
 * Holds only ERRCODE and ERRMSG. Unlike the other ERRCODE results here, it has no RESULTDATA.
 */
package com.fensatra.oemsearch.api;

public class resultModifyMemberInfo {
    public String ERRCODE;
    public String ERRMSG;
}
