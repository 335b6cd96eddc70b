/*
 * Nine public String fields grouped as one request. REQUEST_TIME is text as well, so its format is
 * up to whoever fills it.
 */
package com.fensatra.oemsearch.api;

public class requestGCM {
    public String APPLICATION_ID;
    public String DEVICE_ID;
    public String APP_PUSH_TYPE;
    public String DEVICE_TOKEN;
    public String SERVICE_ID;
    public String SERVICE_KEY;
    public String PUSH_ID;
    public String REQUEST_TIME;
    public String REQUEST_PART;
}
