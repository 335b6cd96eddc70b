/*
 * Ten public String request fields, X, Y and Dis included, so callers must write any numeric value
 * as text.
 */
package com.fensatra.oemsearch.api;

public class requestSearchPOIAPI {
    public String ctn;
    public String Query;
    public String sel_name;
    public String sel_uj_name;
    public String sel_category_id;
    public String chType;
    public String X;
    public String Y;
    public String Dis;
    public String sr;
}
