/*
 * Token response fields, all strings, so expires_in must be parsed before any arithmetic.
 */
package com.fensatra.oemsearch.api;

public class requestTokenResult {
    public String scope;
    public String seqMember;
    public String token_type;
    public String expires_in;
    public String access_token;
    public String refresh_token;
}
