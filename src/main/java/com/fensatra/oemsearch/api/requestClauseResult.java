/*
 * Holds ERRCODE, ERRMSG, APIID and an array of clause entries, each with title, contents, postDate
 * and required-agreement flag.
 */
package com.fensatra.oemsearch.api;

public class requestClauseResult {
    public String ERRCODE;
    public String ERRMSG;
    public String APIID;
    public RESULTDATA[] RESULTDATA;

    /**
     * Inner, non-static class, so each instance needs an enclosing requestClauseResult.
     */
    public class RESULTDATA {
        public String seqClause;
        public String title;
        public String contents;
        public String postDate;
        public String requiredAgreeYn;
        public String clauseClassifyCode;
    }
}
