/*
 * Holds int traffic-accounting tags grouped by feature and wraps Android's per-thread TrafficStats
 * tagging, so network traffic made on a thread is attributed to one tag. setThreadStatsTag marks
 * the calling thread and clearThreadStatsTag removes the mark. TrafficStats stores the tag per
 * thread, so both calls must run on the same thread, with the set before the traffic and the clear
 * after it. A tag still in place from an earlier set is reported with an error log and a stack
 * dump, then overwritten, so each set needs a matching clear. Both calls do nothing below API
 * level 15.
 */
package com.daldato.optimizer.utils;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;

import com.daldato.optimizer.commontools.LibLogger;

/**
 * 流量统计工具类
 *
 */
public class TrafficStatsUtils {

    /**
     * Constants fall into feature groups that share a hex prefix, such as 0x157x, 0x159x or
     * 0x300x, and values inside a group count up by one. No two constants here share a value, so
     * check a new tag against every existing range before adding it, or traffic from two features
     * would be counted under one tag.
     */
    public final static int TAG_QUERY_WIFI_SERVER = 0x1570;
    public final static int TAG_REPORT_VALID_USER_INFO = 0x1590;

    public final static int TAG_VERIFY_PASSPORT_ONLINE = 0x1591;

    // 128 * 1024
    public static final int TAG_AntiVirus_GetSampleList = 131072;
    /**
     * Continues the run from 131072 (0x20000) one step at a time, so this block spans 0x20000 to
     * 0x2000C across the AntiVirus and SecurityEngine tags.
     */
    public static final int TAG_AntiVirus_Verify = 131073;
    public static final int TAG_AntiVirus_Upload = 131074;

    public static final int TAG_SecurityEngine_CloudScan = 131075;
    public static final int TAG_SecurityEngine_GetDescriptionByMalwareName = 131076;
    public static final int TAG_SecurityEngine_updateLocalScanLibrary = 131077;
    public static final int TAG_SecurityEngine_updateLocalScanEngine = 131078;
    public static final int TAG_SecurityEngine_uploadScanResult = 131079;
    public static final int TAG_SecurityEngine_sendInstallInfo = 131080;

    public static final int TAG_SecurityEngine_getBlackWhiteList = 131081;
    public static final int TAG_SecurityEngine_downloadFile_libFile = 131082;
    public static final int TAG_SecurityEngine_downloadFile_diffFile = 131083;
    public static final int TAG_SecurityEngine_downloadFile_zipedEngineFile = 131084;

    /**
     * 81920 is 0x14000, which sits between the 0x13xxx feedback range and the 0x15xxx stats range
     * that are written in hex below.
     */
    public static final int TAG_CMS_LIB_GET = 81920;
    public static final int TAG_CMS_LIB_POST = 81921;

    public static final int TAG_SMS_SECURITY_CODE_INFO = 0x1450;
    public static final int TAG_SMS_PUBLIC_NUMBER_INFO = 0x1451;
    public static final int TAG_ROOT_APK_INFO = 0x15d0;
    public static final int TAG_PREPARE_PLUG_FILE = 0x15b0;
    public static final int TAG_UPLOAD_LOG_FILE = 0x15b1;
    public static final int TAG_UPLOAD_SMALL_LOG_FILE = 0x15b2;
    public static final int TAG_HAINA_APP_DETAILS = 0x1630;
    public static final int TAG_HAINA_APP_INFO = 0x1631;

    public static final int TAG_PAYSECURITY_OPEN_CLAIM = 0x1400;

    public static final int TAG_PAYSECURITY_APPLY_CLAIM = 0x1401;

    public static final int TAG_PAYSECURITY_QUERY_ORDER = 0x1402;

    public static final int TAG_QUERY_URL_SAFE_LEVEL = 0x1405;

    public static final int TAG_NETMONITOR_CORRECT_SMS = 0x1500;
    public static final int TAG_NETMONITOR_BILL_SMS_REGULAR = 0x1501;

    public final static int TAG_GET_PAY_APP_DOWNLOAD_INFO = 0x1404;
    public final static int TAG_WIFICHECK_NETWORK_ENABLE = 0x1403;

    public final static int TAG_CRASH_UPDATE_OPEN_FILE = 0x1560;
    public final static int TAG_WEATHER_INFO_PULL = 0x1561;
    public final static int TAG_ACCOUNT_SYNC = 0x1592;

    public static final int TAG_ANTISPAM_UPLOAD_SCORE = 0x1600;

    public static final int TAG_APPS_UPDATES = 0x1000;
    public static final int TAG_APPS_UPDATES_RATES = 0x1001;
    public static final int TAG_APPS_UPDATES_RELNOTES = 0x1002;
    public static final int TAG_APPS_PREINSTALL = 0x1003;
    public static final int TAG_APPS_OFFICIAL = 0x1004;
    public static final int TAG_APPS_OFFICIAL_SINGLE = 0x1005;
    public static final int TAG_APPS_HISTORY = 0x1006;

    /**
     * Tags from 0x11000 upward use a different fifth hex digit per group (0x11xxx stats, 0x12xxx
     * push, 0x13xxx feedback, 0x14xxx CMS, 0x15xxx new stats, 0x16xxx flow shop, 0x17xxx and
     * 0x18xxx recommend), which keeps them apart from the four-digit tags.
     */
    public static final int TAG_NEW_STATS_UPLOAD = 0x15000;
    public static final int TAG_STATS_FEEDBACK = 0x11000;
    public static final int TAG_STATS_APPINFO = 0x11001;
    public static final int TAG_STATS_EVENT_REPORT = 0x11002;
    public static final int TAG_STATS_TOKEN = 0x11003;

    // feedback
    public static final int TAG_FEEDBACK_UPDATE_TOPICS = 0x13000;
    public static final int TAG_FEEDBACK_UPDATE_REPLY = 0x13001;
    public static final int TAG_FEEDBACK_UPDATE_HOTTOPIC = 0x13002;
    public static final int TAG_FEEDBACK_POST_TOPIC = 0x13003;
    public static final int TAG_FEEDBACK_POST_REPLY = 0x13004;
    public static final int TAG_FEEDBACK_GET_NOTIFY = 0x13005;

    public final static int TAG_CONFIG_YHDS_SWITCH = 0x1200;
    public final static int TAG_CONFIG_SHAKE = 0x1201;
    public final static int TAG_CONFIG_AD = 0x1202;
    public final static int TAG_CONFIG_APPMGR_DOWNLOAD = 0x1203;
    public final static int TAG_CONFIG_ROOTLESS = 0x1204;
    public final static int TAG_CONFIG_BILLINFO = 0x1205;
    public final static int TAG_CONFIG_CLIENT_RECOMMEND = 0x1206;
    public final static int TAG_CONFIG_FLOATWINDOW_HOTWORDS = 0x1207;
    public final static int TAG_CONFIG_FLOATWINDOW_NAV_URL = 0x1208;
    public final static int TAG_CONFIG_SAFESEARCH_HOTWORDS = 0x1209;

    public final static int TAG_DATA_TRAFFIC_SAVED = 0x1250;

    public static final int TAG_APPSEARCH_DETAIL = 0x15e0;
    public static final int TAG_APPSEARCH_HOTWORDS = 0x15e1;
    public static final int TAG_APPSEARCH_RESULT = 0x15e2;
    public static final int TAG_APPSEARCH_SUGGESTION = 0x15e3;

    //push
    public final static int TAG_NOTIFY_FETCH_CONFIG = 0x12000;
    public final static int TAG_NOTIFY_DOWNLOAD = 0x12001;


    public final static int TAG_REPORT_WIFI_INFO = 0x1572;
    public final static int TAG_REPORT_SCAN_HISTORY = 0x1571;

    //download image
    public final static int TAG_DOWNLOAD_SHARE_IMAGES = 0x1150;
    public final static int TAG_DOWNLOAD_IMG_DOWNLOADER = 0x1151;

    public final static int TAG_DB_TRAFFIC_CORRECT = 0x1103;
    public final static int TAG_DB_AUTO_UPDATE_BATCH = 0x1100;

    public final static int TAG_INIT_UPDATE_DB_INFO = 0x3051;

    // bootmgr update
    public final static int TAG_BOOTMGR_UPDATE_LOCK = 0x3052;
    public final static int TAG_BOOT_MGR_ACTION_UPDATE = 0x3057;

    // processmgr
    public final static int TAG_PROCESSMGR_UPDATE_WHITE_LIST = 0x3053;
    public final static int TAG_PROCESSMGR_UPDATE_SYS_WHITE_LIST = 0x3054;

    // uninstallmgr
    public final static int TAG_UNINSTALL_UPDATE_TRASH = 0x3055;

    // cleanmgr
    public final static int TAG_CLEAN_UPDATE_LARGE_DIRS = 0x3056;

    // datamgr
    public final static int TAG_DATA_UPDATE_DATA = 0x3058;

    /**
     * The 0x11xx database tags are not in declaration order: 0x1114 and 0x111E sit together below,
     * while 0x1115 to 0x111D follow after them. Read the values, not the layout, when picking a
     * free one.
     */
    public final static int TAG_DB_FREEZE_WHITE_LIST = 0x1107;

    public final static int TAG_DB_SYSTEM_APPS_WHITE_LIST = 0x1108;
    public final static int TAG_DB_NET_FLOW_WHITE_LIST = 0x1109;
    public final static int TAG_DB_SHARE_DATAS = 0x110a;

    public final static int TAG_DB_BILLGUARD_ANTICOST = 0x110b;
    public final static int TAG_DB_SAVEFLOW_WHITELIST = 0x110c;
    public final static int TAG_DB_NET_BANK = 0x110d;
    public final static int TAG_DB_ANVA = 0x110e;
    public final static int TAG_DB_ANTIVIRUS_WHITELIST = 0x110f;
    public final static int TAG_DB_ANTIVIRUS_BLACKLIST = 0x1110;
    public final static int TAG_DB_ACC_MONITOR_APP_LIST = 0x1111;
    public final static int TAG_DB_NOTIFICATION_BLACK_LIST = 0x1112;
    public final static int TAG_DB_SIMILAR_APP_LIST = 0x1113;

    public final static int TAG_DB_PLUGIN_CFG = 0x1114;
    public final static int TAG_DB_PLUGINV2_CFG = 0x111E;

    public final static int TAG_DB_PREVENT_WAKE_APP_LIST = 0x1115;
    public final static int TAG_DB_PREVENT_WAKE_COMP_LIST = 0x1116;
    public final static int TAG_DB_PREVENT_WAKE_INJECTOR = 0x1117;

    public final static int TAG_DB_DUALSIM_JAR = 0x1118;
    public final static int TAG_DB_CORRECT_SHIELD = 0x1119;
    public final static int TAG_DB_BADGE_WHITE_LIST = 0x111A;
    public final static int TAG_DB_ICON_CHANGE_WHITE_LIST = 0x111B;
    public final static int TAG_DB_PERMISSION_GUIDE_INFO = 0x111C;
    public final static int TAG_DB_MOBAD_VR_WHITE_LIST = 0x111D;

    public final static int TAG_RECOMMEND_STATS_RELATIONAL = 0x18000;

    public final static int TAG_RELATIONAL_RECOMMEND_IDEX = 0x17000;
    public final static int TAG_RELATIONAL_RECOMMEND_DETAIL = 0x17001;
    public final static int TAG_RELATIONAL_RECOMMEND_MOD_AD = 0x17002;
    public final static int TAG_RELATIONAL_GAME_RECOMMEND_MOD_AD = 0x17003;

    // antispam
    public final static int TAG_ANTISPAM_UPDATE_KEYWORDS = 0x3000;
    public final static int TAG_ANTISPAM_UPDATE_PHONELABEL = 0x3001;
    public final static int TAG_ANTISPAM_UPDATE_PUBLIC_NUMBERS = 0x3002;
    public final static int TAG_ANTISPAM_UPDATE_NUMBER_LOCATION = 0x3003;
    public final static int TAG_ANTISPAM_UPDATE_PROFILES = 0x3004;
    public final static int TAG_ANTISPAM_UPDATE_NBC = 0x3005;
    public final static int TAG_ANTISPAM_UPDATE_PHONELABEL_CATEGORY = 0x3006;
    public final static int TAG_ANTISPAM_CLOUD_NUMBER_LABEL = 0x3009;
    public final static int TAG_ANTISPAM_CLOUD_SPAM_SMS = 0x300A;
    public final static int TAG_ANTISPAM_PHONE_LABEL = 0x300C;
    public final static int TAG_ANTISPAM_ACHIEVE_INFO = 0x300D;
    public final static int TAG_ANTISPAM_REPORT_INFO = 0x300E;

    //查询用户信用
    public final static int TAG_QUERY_USER_CREDIT = 0x3010;

    //天气
    public final static int TAG_PULL_WEATHER = 0x300F;

    // 流量商店模块对应tag
    public final static int TAG_NETFLOW_SHOP_PHONE_LOCATION = 0x16000;
    public final static int TAG_NETFLOW_SHOP_PRODUCT_LIST = 0x16001;
    public final static int TAG_NETFLOW_SHOP_ORDER_CREATE = 0x16002;
    public final static int TAG_NETFLOW_SHOP_ALIPAY_RESULT_NOTIFY = 0x16003;
    public final static int TAG_NETFLOW_SHOP_ORDER_QUERY = 0x16004;
    public final static int TAG_NETFLOW_SHOP_SMS_CHANNEL_SMS_CODE_ACQUIRE = 0x16005;
    public final static int TAG_NETFLOW_SHOP_SMS_CHANNEL_PROVINCE_QUERY = 0x16006;
    public final static int TAG_NETFLOW_SHOP_SMS_CHANNEL_ORDER_CONFIRM = 0x16007;
    public final static int TAG_NETFLOW_SHOP_ORDER_DETAIL_QUERY = 0x16008;

    public static final int TAG_FAMILY_GUARD_REPORT_LOG = 0x135d;
    public static final int TAG_FAMILY_GUARD_REPORT_HI_LOG = 0x135e;
    public static final int TAG_FAMILY_GUARD_ADD_TOKEN_AND_PHONE = 0x135f;
    public static final int TAG_FAMILY_GUARD_QUERY_IM_TOKEN = 0x1360;
    public static final int TAG_FAMILY_GUARD_QUERY_NUMBER_BY_TOKEN = 0x1361;
    public static final int TAG_FAMILY_GUARD_UPLOAD_LOCATION_INFO = 0x1362;

    /**
     * 0x135A is declared before 0x1359, and the family guard tags above continue at 0x135d.
     * Together they fill the 0x1350 to 0x1362 range with no gaps or repeats.
     */
    public final static int TAG_SMART_PREVENT_CHEAT_GET_CODE = 0x1350;
    public final static int TAG_SMART_PREVENT_CHEAT_CHECK_CODE = 0x1351;
    public final static int TAG_SMART_PREVENT_CHEAT_SEND_SMS = 0x1352;
    public final static int TAG_SMART_PREVENT_CHEAT_AGREE_RAPPORT = 0x1353;
    public final static int TAG_SMART_PREVENT_CHEAT_REJECT_RAPPORT = 0x1354;
    public final static int TAG_SMART_PREVENT_CHEAT_DELETE_RAPPORT = 0x1355;
    public final static int TAG_SMART_PREVENT_CHEAT_QUIRY_RAPPORT = 0x1356;
    public final static int TAG_SMART_PREVENT_CHEAT_TIME_QUIRY_RAPPORT = 0x1357;
    public final static int TAG_SMART_PREVENT_CHEAT_CLOSE_QUIRY_RAPPORT = 0x1358;
    public final static int TAG_SMART_PREVENT_CHEAT_ADD_RAPPORT = 0x135A;
    public final static int TAG_SMART_PREVENT_CHEAT_QUIRY_RELATION = 0x1359;
    public final static int TAG_SMART_PREVENT_TRAFFIC_DATA_PUSH = 0x135B;
    public final static int TAG_SMART_PREVENT_TRAFFIC_DATA_PULL = 0x135C;


    /*
     *
     * 开启流量统计 and 设置统计tag
     * */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static void setThreadStatsTag(int tag) {
        // Both methods use API level 15 as their guard. On older devices the call returns without
        // logging or tagging, so callers need no version check of their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Logs the tag in hex together with the thread name, so 0x1570 prints as "set tag
            // 0x1570", matching how most constants are written.
            LibLogger.d("TrafficStatsUtils",
                "set tag 0x" + Integer.toHexString(tag)
                    + " for " + Thread.currentThread().getName());
            // Reads the tag the thread carries now, to detect an earlier set that was never
            // followed by clearThreadStatsTag.
            int defaultTag = TrafficStats.getThreadStatsTag();
            // Both 0 and -1 count as no tag set. Any other value means an earlier tag is still
            // active, for example 0x1571 left from a previous request while 0x1570 is now being
            // set.
            if (defaultTag != 0 && defaultTag != -1) {
                LibLogger.e("TrafficStatsUtils",
                    "Bad logic! traffic tag already set: 0x" + Integer.toHexString(defaultTag));
                // Prints the current stack to standard error so the caller that skipped the clear
                // can be found. It does not abort: execution falls through and the old tag is
                // replaced.
                Thread.dumpStack();
            }
            // The tag is stored for the calling thread only, so traffic that runs on another
            // thread is not attributed to it.
            TrafficStats.setThreadStatsTag(tag);

        }
    }

    /**
     * Removes the calling thread's tag. It must run on the same thread as the matching
     * setThreadStatsTag, including when the request fails, or the next set on a reused thread
     * reports the leftover tag as bad logic.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static void clearThreadStatsTag() {
        // Uses the same API level 15 guard as the set call, so on older devices set and clear are
        // both no-ops and stay consistent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            TrafficStats.clearThreadStatsTag();
        }
    }
}
