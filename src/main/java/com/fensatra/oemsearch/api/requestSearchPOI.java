/*
 * Wraps a single Result string, and nothing parses or checks it here.
 */
package com.fensatra.oemsearch.api;

public class requestSearchPOI {
    public String Result;
}
