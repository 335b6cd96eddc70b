/*
 * Request holder of seventeen String fields: ctn, chType, Query, a SEL_ group, then X, Y, Dis, r
 * and sr.
 */
package com.fensatra.oemsearch.api;

public class requestSearchThemeAPI {
    public String ctn;
    public String chType;
    public String Query;
    public String SEL_X;
    public String SEL_Y;
    /**
     * Upper-case, unlike sel_name in requestTopData, and Java names are case-sensitive.
     */
    public String SEL_NAME;
    public String SEL_UJ_NAME;
    public String SEL_ADDR;
    public String SEL_NEW_ADDR;
    public String SEL_TEL;
    public String SEL_CATEGORY_ID;
    public String SEL_DISTANCE;
    public String X;
    public String Y;
    public String Dis;
    public String r;
    public String sr;
}
