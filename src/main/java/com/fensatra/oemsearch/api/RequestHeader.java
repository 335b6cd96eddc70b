/*
 * Holds one public String field per named value, such as ctn, Authorization and appkey. With no
 * constructor or defaults, every field starts null until a caller assigns it.
 */
package com.fensatra.oemsearch.api;

public class RequestHeader {
    public String ctn;
    public String Authorization;
    public String appkey;
    public String seq_member;
    public String ver;
    public String device_type;
    public String ha_ver;
    public String model;
    public String os_info;
    public String nw_info;
    public String com_info;
    public String hash;
    public String Client_Type;
    public String proxysupported;
}
