/*
 * Five public String fields and nothing else, and unset fields remain null.
 */
package com.fensatra.oemsearch.api;

public class UserTest {
    public String userId;
    public String id;
    public String title;
    public String body;
    public String imsi;
}
