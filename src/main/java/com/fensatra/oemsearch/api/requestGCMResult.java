/*
 * Holds PUSH_ID, RETURN_CODE, RESPONSE_TIME and a nested ERROR with CODE and MESSAGE, and ERROR
 * stays null if never assigned.
 */
package com.fensatra.oemsearch.api;

public class requestGCMResult {
    public String PUSH_ID;
    public String RETURN_CODE;
    public String RESPONSE_TIME;
    public ERROR ERROR;

    public class ERROR {
        public String CODE;
        public String MESSAGE;
    }
}
