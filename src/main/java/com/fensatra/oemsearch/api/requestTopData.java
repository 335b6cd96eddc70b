/*
 * Has the same fields as requestSearchPOIAPI plus r, eleven public Strings in all, each null until
 * assigned.
 */
package com.fensatra.oemsearch.api;

public class requestTopData {
    public String ctn;
    public String Query;
    public String chType;
    public String sel_name;
    public String sel_uj_name;
    public String sel_category_id;
    public String X;
    public String Y;
    public String Dis;
    public String r;
    public String sr;
}
