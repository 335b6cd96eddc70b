/*
 * Error holder that uses resultCode and resultMessage instead of the ERRCODE and ERRMSG names.
 */
package com.fensatra.oemsearch.api;

public class serviceError2 {
        public String resultCode;
        public String resultMessage;
}
