/*
 * Event names, page ids and extra-map keys shared by the UI's analytics calls, so every report of
 * the same event uses the same strings.
 */
package com.baidu.gamebooster.boosterui.api.base;

public class TrackConst {
    /**
     * Page ids for onPageStart and onPageEnd; the main fragment moves between MINE_PAGE and
     * DISCOVER_PAGE as the pager changes tab, and the fragments' onDestroy ends them.
     */
    public static final String MINE_PAGE = "booster_mine_page";
    public static final String DISCOVER_PAGE = "booster_discover_page";
    public static final String DETAIL_PAGE = "booster_detail_page";
    public static final String MINE = "booster_mine";
    public static final String DISCOVER = "booster_discover";
    public static final String DETAIL = "booster_detail";
    public static final String LOCATION_CLICK = "booster_location_click";
    public static final String LOCATION_SOURCE = "source";
    public static final String BOOSTER_LOCATION = "location";
    public static final String BOOSTER_SPEED_PKG = "pkg";
    public static final String BOOSTER_SPEED_STATUS = "status";
    public static final String BOOSTER_SPEED_RESULT = "booster_result";

    /**
     * Extra-map keys: DOWNLOAD_PKG, SPEEDUP_PKG, INSTALL_PKG, DELETE_PKG and BOOSTER_SPEED_PKG are
     * all "pkg", and the status keys are all "status", so one map holds one of each.
     */
    public static final String DOWNLOAD_PKG = "pkg";
    public static final String SPEEDUP_EVENT = "booster_speedup_event";
    public static final String SPEEDUP_PKG = "pkg";
    public static final String DOWNLOAD_EVENT = "booster_download_event";
    public static final String DOWNLOAD_STATUS = "status";
    public static final String INSTALL_EVENT = "booster_install_event";
    public static final String INSTALL_PKG = "pkg";
    public static final String INSTALL_STATUS = "status";
    public static final String VPN_DOCUMENT_EVENT = "booster_vpn_doc_pv_event";
    public static final String ANTI_KILL_EVENT = "booster_anti_kill_pv_event";
    public static final String DELETE_DOWNLOAD_EVENT = "booster_delete_download_event";
    public static final String DELETE_PKG = "pkg";
    public static final String DISCOVER_PAGE_CLICK_EVENT = "booster_discover_click";
}
