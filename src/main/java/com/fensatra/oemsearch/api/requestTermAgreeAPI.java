/*
 * Holds a ctn and an array of termsid and agreementYn pairs.
 */
package com.fensatra.oemsearch.api;

public class requestTermAgreeAPI {
    public String ctn;
    public TermList[] termsList;
    public class TermList{
        public String termsid;
        public String agreementYn;
    }
}
