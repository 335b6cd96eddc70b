/*
 * Plain holder of seventeen public String fields (the I*, P*, BTN1*, BTN2* and RSVD groups) with
 * no behaviour, and any field left unset stays null.
 */
package com.fensatra.oemsearch.api;

public class GcmPayload {
    public String ITXT;
    public String ILNK;
    public String PIMG;
    public String PTXT1;
    public String PTXT2;
    public String BTN1;
    public String BTN1TYPE;
    public String BTN1LNK;
    public String BTN2;
    public String BTN2TYPE;
    public String BTN2LNK;
    public String ITITLE;
    public String PTITLE;
    public String PSTYLE;
    public String RSVD1;
    public String RSVD2;
    public String RSVD3;


}
