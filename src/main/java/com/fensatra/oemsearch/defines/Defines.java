/*
 * Central constants for the app: permission and network-type values, storage key names, broadcast
 * action strings, intent extras for launching another app, feature switches and request codes.
 * Everything is static, and only Commercial can change at run time.
 */
package com.fensatra.oemsearch.defines;

public class Defines {
    /** 권한 리스트를 위한 Class */
    public static class PERMISSION_DATA {

        public final static int PERMISSION_RESULT_CODE_OVERLAY = 0;
        /**
         * Holds no entries, so its length is zero.
         */
        public final static String[] PERMISSION_LIST = {

        };
    }

    // 요청시 네트워크 유형
    public static class NETWORK_TYPE {
        /**
         * The values differ in case ("3g" against "WIFI") and String.equals is case-sensitive, so
         * compare against these constants rather than retyped literals.
         */
        public final static String NETWORK_TYPE_3G = "3g";
        public final static String NETWORK_TYPE_4G = "4g";
        public final static String NETWORK_TYPE_WIFI = "WIFI";
    }

    public enum intentArg {
        QUERY, POI_ID
    }

    /**
     * These are key names, not values. CTN here and HA_PREF.USER_CTN are both "CTN", so when used
     * in one store they address the same entry.
     */
    public final static String APPKEY = "appkey";
    public final static String SEQ_MEMBER = "seq_member";
    public final static String REG_TOKEN_TIME = "reg_token_time";
    public final static String CATEGORY_KEY = "category_key";
    public final static String TERMS_AGREE = "Terms_status";
    public final static String SELECTIVE_TERMS = "Selective_Terms";
    public final static String SERVICE_STATUS = "Service_status";
    public final static String CTN = "CTN";
    public final static String CTN_IMSI_HASH = "CTN_IMSI_HASH";
    public final static String GUIDE_NAVER_SEE = "guide_naver_see";
    public final static String TUTORIAL_NAVER_SEE = "tutorial_naver_see";
    public final static String TOKEN = "token";

    /** Notifications 전송 수신 값을 위한 사용자 정의 Parameta  */
    public static final String NOTIFICATIONS_RECEIVER_NOTI = "com.upus.oemsearch.NOTI_FROM_PUSH";

    /** Push Talk Activty전송을 위한 사용자 정의 값 */
    public static final String ACTION_HA_SEARCHVIEW = "com.fensatra.oemsearch.HA_SEARCHVIEW";
    public static final String ACTION_HA_PUSHPOPUP = "com.fensatra.oemsearch.HA_PUSHPOPUP";
    public static final String ACTION_HA_SHOWTERMSCANCEL = "com.fensatra.oemsearch.HA_SHOWTERMSCANCEL";
    public static final String ACTION_HA_STATISTIC_CLIENT = "com.fensatra.oemsearch.HA_STATISTIC_CLIENT";
    /**
     * Differs from ACTION_HA_STATISTIC_CLIENT only by the ".RESULT" suffix, and intent filters
     * match action strings exactly, so the two are separate actions.
     */
    public static final String ACTION_HA_STATISTIC_CLIENT_RESULT = "com.fensatra.oemsearch.HA_STATISTIC_CLIENT.RESULT";
    public static final String ACTION_HA_SHOW_GUIDE = "com.fensatra.oemsearch.HA_SHOW_GUIDE";

static public final class INTENT_EXTRA_ID {
        static public final String EXTRA_STORE_DATA = "storeData";
    }

    /**
     * Static but not final, so any code can flip it at run time and the change is seen
     * process-wide.
     */
    static public boolean Commercial = true;

    /**
     * U+navi App으로 Intent 전송을 위한 정의
     */
    public static class U_NAVI_APP_INTENT {
        /**
         * The NAVI_EXTERNAL_* extras and the plain EXTRA_KIND and EXTRA_VALUE pair are distinct
         * strings, so a receiver reading one pair won't see values put under the other.
         */
        static public final String NAVI_EXTERNAL_ACTION = "com.lguplus.navi.action.NAVI_EXTERNAL_SERVICE";
        static public final String NAVI_EXTERNAL_EXTRA_KIND = "com.lguplus.navi.extra.NAVI_EXTRA_KIND";
        static public final String NAVI_EXTERNAL_EXTRA_VALUE = "com.lguplus.navi.extra.NAVI_EXTRA_VALUE";

        static public final String EXTRA_KIND = "com.lguplus.navi.extra.EXTRA_KIND";
        static public final String EXTRA_VALUE = "com.lguplus.navi.extra.EXTRA_VALUE";
        static public final String KIND_VALUE = "lonlat";
        static public final String APP_PNAME = "com.lguplus.navi";
    }


    public final static int REQUETPERMISSIONS_CODE = 1111;
    /**
     * These are compile-time constants that other classes inline, so changing one means
     * recompiling its users, and code guarded by them may be dropped.
     */
    public final static boolean USE_SENDBRODADCAST = false;
    public final static boolean USE_PROXY = false;
    public final static String CALL_UPDATE_PAGE_METHOD = "call_update_webpage_method";
    public final static String UPDATE_WEBPAGE = "update_webpage";
    public final static String CALL_NEXT = "call_next";
    public final static String FADEOUT = "fadeout";

    static public class HA_PREF {
        public static final String USER_CTN = "CTN";
        public static final String SERVER_TYPE = "serverType";
        public static final String  GCM_REG_ID		= "gcmRegID";

    }
}
