/*
 * Request holder of eight public String fields, including Query and poi_id, none with a default
 * value.
 */
package com.fensatra.oemsearch.api;

public class requestCallEventAPI {
    public String ctn;
    public String usageType;
    public String chType;
    public String Query;
    public String poi_id;

    public String sel_name;
    public String sel_uj_name;
    public String sel_category_id;
}
