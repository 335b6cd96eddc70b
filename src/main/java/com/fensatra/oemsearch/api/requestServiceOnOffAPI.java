/*
 * Pairs a ctn with a service_status string, and both start null.
 */
package com.fensatra.oemsearch.api;

public class requestServiceOnOffAPI {
    public String ctn;
    public String service_status;
}
