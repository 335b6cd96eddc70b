/*
 * Holds rq, an items array and r_items, which is one string rather than an array.
 */
package com.fensatra.oemsearch.api;

public class requestSearchStringResult {
    public String rq;
    public String[] items;
    public String r_items;
}
