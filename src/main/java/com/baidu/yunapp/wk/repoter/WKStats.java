/*
 * Holds string constants grouped by the Chinese section comments into screens and features, plus
 * one helper that turns an integer list type into a source label. Every field is a public static
 * final String set from a literal, so each is a compile-time constant that the Java compiler
 * copies into any class reading it; after editing a value, every user must be recompiled or it
 * keeps the old text. The only behaviour is parseWKGameGroup, which prepends
 * GAME_PLAY_FROM_MAINLIST_PREFIX to a word chosen by the type, so that prefix and the method must
 * change together. There is no mutable state and no required call order.
 */
package com.baidu.yunapp.wk.repoter;

/**
 * Has only static members and no declared constructor, so the compiler supplies a public
 * no-argument one; nothing here needs an instance.
 */
public class WKStats {

    /*** MTJ统计关键字 ***/
    public static final String ST_KEY_MTJ_CATEGORY = "mtj";

    /**
     * The pl_home keys share one pattern, the base value plus an underscore and a suffix; the
     * following lines use booster, game, mini, my and video as suffixes.
     */
    public static final String PAGE_LAUNCH_HOME = "pl_home";
    public static final String PAGE_LAUNCH_HOME_BOOSTER = "pl_home_booster";
    public static final String PAGE_LAUNCH_HOME_GAME = "pl_home_game";
    public static final String PAGE_LAUNCH_HOME_MINI = "pl_home_mini";
    public static final String PAGE_LAUNCH_HOME_MY = "pl_home_my";
    public static final String PAGE_LAUNCH_HOME_VIDEO = "pl_home_video";
    public static final String KEY_YBB_LOGIN = "ybblg";
    public static final String PERM_GUIDE_YES = "perm_guide_yes";
    public static final String PERM_GUIDE_BACK = "perm_guide_back";

    /*** 页面 **/
    public static final String PAGE_SPLASH = "page_splash";
    public static final String PAGE_GUIDE = "page_guide";

    /*** 权限页面 ***/
    public static final String PERMISSION_DIALOG = "permission_dialog";
    /**
     * Contract accept and back values end in _yes and _back, the same endings as PERM_GUIDE_YES
     * and PERM_GUIDE_BACK above.
     */
    public static final String USER_CONTRACT_YES = "user_contract_yes";
    public static final String USER_CONTRACT_BACK = "user_contract_back";
    /**
     * The three result keys hold abbreviated values perm_ro, perm_rrq and perm_rrg that differ
     * from their descriptive names, so trace them by constant name rather than by value.
     */
    public static final String PERM_RESULT_OK = "perm_ro";
    public static final String PERM_RESULT_REJECT_QUIT = "perm_rrq";
    public static final String PERM_RESULT_REJECT_GUIDE = "perm_rrg";

    /*** 银河盒子 **/
    // 进入排队 - 点击 - 不同的位置
    public static final String QUEUE_PLAY = "queue_play";
    // 进入排队 - 认证时间
    public static final String QUEUE_TIME = "queue_time";
    // 进入排队 - 广告
    public static final String QUEUE_AD = "queue_ad";
    // 进入游戏
    public static final String YUN_GAME_PLAYING = "yun_game_playing";
    // 页面滞留时长
    public static final String KEY_TIME_USED = "time_used";
    // 是否为有效VIP
    public static final String KEY_IS_VALID_VIP = "ivv";
    // xweb 错误
    public static final String DH_WEBVIEW_INIT_ERROR = "dh_xweb_init_error";

    /*** 蟹黄堡 **/
    public static final String CRAB_BKG_INIT_ERROR = "crab_bkg_init_error";
    /**
     * Ad-type values dialog_ad, full_ad, splash_ad and banner_ad all end in _ad and sit in the
     * same group as CRAB_BKG_INIT_ERROR.
     */
    public static final String DIALOG_AD = "dialog_ad";
    public static final String FULL_AD = "full_ad";
    public static final String SPLASH_AD = "splash_ad";
    public static final String BANNER_AD = "banner_ad";

    /**
     * 对局内才有
     */
    public static final String GAME_AD_REQUEST = "game_ad_request";
    /**
     * Request, success, fail, show, error, click and dialog keys share the game_ad_ prefix, but
     * the success value is shortened to game_ad_request_suc and the show value drops the success
     * part.
     */
    public static final String GAME_AD_REQUEST_SUCCESS = "game_ad_request_suc";
    public static final String GAME_AD_REQUEST_FAIL = "game_ad_request_fail";
    public static final String GAME_AD_SHOW_SUCCESS = "game_ad_show";
    public static final String GAME_AD_SHOW_ERROR = "game_ad_show_error";
    public static final String GAME_AD_CLICK = "game_ad_click";
    public static final String GAME_AD_DIALOG = "game_ad_dialog";
    /**
     * Holds vip, the same text as ACCOUNT_LOGIN_FROM_VIP and SHARE_FROM_VIP, so a value alone
     * cannot tell which of these constants produced it.
     */
    public static final String GAME_AD_USER_TYPE_VIP = "vip";
    /**
     * The non-VIP user type is spelled com, not a word derived from the constant name.
     */
    public static final String GAME_AD_USER_TYPE_NON_VIP = "com";
    /**
     * 排队界面的广告
     */
    public static final String GAME_AD_QUEUE_ENTER = "game_ad_queue_enter";
    public static final String GAME_AD_QUEUE_SUCCESS_TIME = "game_ad_queue_success_time";
    public static final String GAME_AD_QUEUE_USER_QUIT = "game_ad_queue_user_quit";
    public static final String GAME_AD_QUEUE_QUIT_TIME = "game_ad_queue_quit_time";

    /**
     * Banner and start-enter keys use the game_ad_ prefix but are not part of the queue set above.
     */
    public static final String GAME_AD_BANNER = "game_ad_banner";
    public static final String GAME_AD_START_ENTER = "game_ad_start_enter";

    /**
     * 激励视频埋点
     */
    public static final String GAME_EXCITATION_AD_REQUEST = "adg_exc_req"; // 请求
    /**
     * Rewarded-video values use the shorter adg_exc_ prefix instead of game_ad_, so a text search
     * for game_ad_ will not find them.
     */
    public static final String GAME_EXCITATION_AD_REQUEST_SUCCESS = "adg_exc_req_suc"; // 请求成功
    public static final String GAME_EXCITATION_AD_REQUEST_FAIL = "adg_exc_req_fail"; // 请求失败
    public static final String GAME_EXCITATION_AD_SHOW_SUCCESS = "adg_exc_show"; //展示激励视频
    public static final String GAME_EXCITATION_AD_SHOW_ERROR = "adg_exc_show_error"; // 激励视频展示失败
    public static final String GAME_EXCITATION_AD_CLICK = "adg_exc_click"; // 激励视频点击
    public static final String GAME_EXCITATION_AD_VIDEO_COMPLETE = "adg_exc_complete"; //激励视频播放完成
    public static final String GAME_EXCITATION_AD_REWARD = "adg_exc_reward"; //获得奖励
    public static final String GAME_EXCITATION_AD_CLOSE = "adg_exc_close"; // 激励视频关闭

    /**
     * Its value request_count carries no ad prefix, unlike the groups around it.
     */
    public static final String REQUEST_COUNT = "request_count";

    /**
     * zeus - adsdk
     */
    public static final String ZAD_INIT = "zad_init";
    /**
     * Splash keys shorten splash ad to sa after the zad_ prefix, while ZAD_INIT holds only
     * zad_init.
     */
    public static final String ZAD_SPLASH_AD_REQUEST = "zad_sa_request";
    public static final String ZAD_SPLASH_AD_SHOW = "zad_sa_show";
    public static final String ZAD_SPLASH_AD_CLICK = "zad_sa_click";
    public static final String ZAD_SPLASH_AD_EMPTY = "zad_sa_empty";
    public static final String ZAD_SPLASH_AD_SKIP = "zad_sa_skip";

    /*** 设置 **/
    public static final String CLEAR_CACHE = "clear_cache";

    //轮询sign无效
    public static final String APP_INVALID_SIGN = "app_isg";

    //应用在前台或后台启动
    public static final String APP_FOREGROUND_START = "app_start_ui";
    /**
     * Foreground and background start share the app_start_ prefix with suffixes ui and bg;
     * APP_ALIVE stands apart with app_alive.
     */
    public static final String APP_BACKGROUND_START = "app_start_bg";
    public static final String APP_ALIVE = "app_alive";

    //home
    public static final String TAB_CLOUD = "tab_cloud";
    public static final String TAB_NATIVE = "tab_native";
    /**
     * Rank, sort and sort_all keys share the home_menu_ prefix; the item-play keys further down
     * extend the rank and sort stems with _item_play.
     */
    public static final String HOME_MENU_RANK = "home_menu_rank";
    public static final String HOME_MENU_SORT = "home_menu_sort";
    public static final String HOME_MENU_SORT_ALL = "home_menu_sort_all";
    /**
     * Value is home_menu_recently, which does not match the constant name, so code comparing
     * against the literal must use this text.
     */
    public static final String HOME_MENU_GAME_PLAY = "home_menu_recently";
    public static final String HOME_WANGZHUAN = "home_wz";
    // 默认搜索词
    public static final String HOME_SEARCH_WORD = "home_search_word";
    public static final String HOME_MENU_RANK_ITEM_PLAY = "home_menu_rank_item_play";
    public static final String HOME_MENU_SORT_ITEM_PLAY = "home_menu_sort_item_play";
    public static final String HOME_BUY_CLOUD_PHONE = "home_buy_cloud_phone";

    /******************************************** 直播页 ******************************************/
    public static final String TAB_LIVE_CLICK = "tab_live_click";

    public static final String TAB_LIVE_SWAN_OPEN = "tab_live_swan_open";
    /******************************************** 直播页 ******************************************/

    // 影视页
    public static final String TAB_MOVIE_CLICK = "tab_movie_click";
    public static final String TAB_MOVIE_SWAN_OPEN = "tab_movie_swan_open";

    // 漫画页
    public static final String TAB_CARTOON_CLICK = "tab_cartoon_click";
    /**
     * Rank and sort keys reuse the tab_cartoon_ stem of the click key above.
     */
    public static final String TAB_CARTOON_RANK = "tab_cartoon_rank";
    public static final String TAB_CARTOON_SORT = "tab_cartoon_sort";
    public static final String TAB_CARTOON_SWAN_OPEN = "tab_cartoon_swan_open";

    // 频道页
    public static final String TAB_CHANNEL_CLICK = "tab_channel_click";
    /**
     * Search click, search word, slide and swan-open keys all extend the tab_channel_ stem.
     */
    public static final String TAB_CHANNEL_SEARCH_CLICK = "tab_channel_search_click";
    public static final String TAB_CHANNEL_SEARCH_WORD = "tab_channel_search_word";
    public static final String TAB_CHANNEL_SLIDE = "tab_channel_slide";
    public static final String TAB_CHANNEL_SWAN_OPEN = "tab_channel_swan_open";

    // 加速器页
    public static final String TAB_BOOSTER_CLICK = "tab_booster_click";

    /*大厅--游戏库**/
    //swan
    public static final String TAB_GAME_SWAN_OPEN = "tab_game_swan_open";

    /*分享*/
    public static final String MY_SHARE = "my_share";

    /**
     * Placed between the share and help groups, yet uses its own tab_ prefix.
     */
    public static final String TAB_H5 = "tab_h5";

    /*帮助*/
    public static final String MY_HELP = "my_help";
    /*联系客服：在线客服*/
    public static final String MY_CONTACT = "my_contact";
    /*联系客服：退出页面*/
    public static final String MY_CONTACT_QUIT = "contact_quit";
    /*加入QQ群*/
    public static final String MY_JOIN_QQ = "my_join_qq";
    /*加入微信群*/
    public static final String MY_JOIN_WX = "my_join_wx";
    /*关注公众号*/
    public static final String MY_WX = "my_wx";

    /*新版分享*/
    public static final String KEY_PKG = "pkg";
    /**
     * KEY_PKG, KEY_SHARE_TARGET and KEY_CODE hold short plain words, pkg, target and code, in the
     * same KEY_ naming as KEY_TIME_USED and KEY_QUERY.
     */
    public static final String KEY_SHARE_TARGET = "target";
    public static final String KEY_CODE = "code";

    /*登陆*/
    public static final String ACCOUNT_LOGIN = "account_login";
    /**
     * Success ends in _success, but the failure value ends in failed while the constant ends in
     * FAIL, and ACCOUNT_LOGOUT holds account_quit; match on the constant, not a guessed spelling.
     */
    public static final String ACCOUNT_LOGIN_SUCCESS = "account_login_success";
    public static final String ACCOUNT_LOGIN_FAIL = "account_login_failed";
    public static final String ACCOUNT_LOGOUT = "account_quit";

    //mydetail 游戏盒app提供
    public static final String KEY_QUERY = "query";// 搜索
    // 官方群
    public static final String MY_WX_GROUP = "my_wx_group";

    // 百度搜索词
    public static final String SEARCH_WORD = "search_word";

    // 排队页面联通VIP的广告banner点击
    public static final String VIP_BANNER_CLICKED = "vip_banner";
    /**
     * The share-click value vip_share_c ends in a single letter, unlike the banner value
     * vip_banner above it.
     */
    public static final String VIP_SHARE_CLICKED = "vip_share_c";

    // 排队页面的浮层广告点击
    public static final String JUMP_QUEUE_AD = "jump_queue_ad";

    // vip页显示的页面来源
    public static final String VIP_PAGE_SHOW = "vip_page_show";
    public static final String VIP_PAGE_SHOW_FROM_QUEUE_AD = "game_queue_ad";
    /**
     * Holds game_queue, the same text as VIDEO_ENTER_RECOMMEND_FROM_GAME_QUEUE, so equals cannot
     * tell the two apart.
     */
    public static final String VIP_PAGE_SHOW_FROM_QUEUE = "game_queue";
    public static final String VIP_PAGE_SHOW_FROM_TIME_OUT = "game_timeout";
    public static final String VIP_PAGE_SHOW_FROM_QUALITY_CHANGE = "game_qc";
    public static final String VIP_PAGE_SHOW_FROM_SCHEME = "scheme";
    /**
     * Holds my, equal to ACCOUNT_LOGIN_FROM_MY and SHARE_FROM_MY.
     */
    public static final String VIP_PAGE_SHOW_FROM_MY = "my";

    // vip激励视频弹窗
    public static final String VIP_EXCITATION_AD_DIALOG = "vip_exad";

    // vip游戏弹窗
    public static final String VIP_GAME_DIALOG_OK = "vip_gd_o";
    public static final String VIP_GAME_DIALOG_CANCEL = "vip_gd_c";

    // 游戏点击之后或者使用H5的游戏都使用这个带有来源的埋点
    public static final String GAME_PLAY_FROM = "game_play_from";
    // 主列表来源前缀
    public static final String GAME_PLAY_FROM_MAINLIST_PREFIX = "mainlist_";
    // h5 游戏
    public static final String GAME_PLAY_FROM_H5 = "h5";
    //排队页
    public static final String GAME_PLAY_FROM_QUEUE_STATUS = "queue_status";
    //排队页游戏推荐
    public static final String GAME_PLAY_FROM_QUEUE_RECOMMEND = "game_queue_rec";
    //冲浪页游戏推荐
    public static final String GAME_PLAY_FROM_QUEUE_JOIN = "queue_join";
    //视频流进入视频详情全屏页播放
    public static final String GAME_PLAY_FROM_VIDEO_LIST = "video_list";
    //视频详情全屏页推荐游戏进入排队页
    public static final String GAME_PLAY_FROM_VIDEO_FULL = "video_full";


    /**
     * Each recent-play base key has a partner built by adding _list; the pairs continue for swan
     * and tab1 to tab4 below, so a new source should add both values.
     */
    public static final String RECENT_PLAY_HOME = "recent_play_home";
    public static final String RECENT_PLAY_HOME_LIST = "recent_play_home_list";

    public static final String RECENT_PLAY_SWAN = "recent_play_swan";
    //成功唤起swan游戏记录关键字
    public static final String RECENT_PLAY_SWAN_LIST = "recent_play_swan_list";

    //tab1来源记录
    public static final String RECENT_PLAY_TAB1 = "recent_play_tab1";
    public static final String RECENT_PLAY_TAB1_LIST = "recent_play_tab1_list";
    //tab2游戏来源记录
    public static final String RECENT_PLAY_TAB2 = "recent_play_tab2";
    public static final String RECENT_PLAY_TAB2_LIST = "recent_play_tab2_list";
    //tab3游戏来源记录
    public static final String RECENT_PLAY_TAB3 = "recent_play_tab3";
    public static final String RECENT_PLAY_TAB3_LIST = "recent_play_tab3_list";
    //tab4游戏来源记录
    public static final String RECENT_PLAY_TAB4 = "recent_play_tab4";
    public static final String RECENT_PLAY_TAB4_LIST = "recent_play_tab4_list";

    //播放H5游戏
    public static final String OPEN_H5_GAME = "open_h5_game";

    // 玩赚游戏游戏库/大厅游戏库游戏点击埋点
    public static final String TAB_GAME_SWAN = "tab_game_swan";
    /**
     * Value wx_msg shares no prefix with the tab_game_ keys around it.
     */
    public static final String GAME_MESSAGE_BUTTON = "wx_msg";

    //玩赚游戏-欢聚中心点击埋点
    public static final String TAB_GAME_HUB_CLICK = "tab_game_hub_click";
    //玩赚游戏-欢聚中心swan打开埋点
    public static final String TAB_GAME_HUB_SWAN_OPEN = "tab_game_hub_swan_open";

    // banner页面游戏库Swan打开埋点
    public static final String ACTION_GAME_SWAN = "action_game_swan";

    //游戏反馈
    public static final String GAME_FEEDBACK = "game_feedback";

    // 视频页面
    //视频刷新点击播放
    public static final String VIDEO_PLAY = "video_play_click";
    //视频分享
    public static final String VIDEO_SHARE = "video_share";
    //视频点赞
    public static final String VIDEO_LIKE = "video_like";
    //视频进入全屏
    public static final String VIDEO_FULL_SCREEN = "video_full_screen";
    //视频播放
    public static final String VIDEO_PLAYING_TIME = "video_playing_time";
    //视频信息流出现退出推荐入口的来源
    public static final String VIDEO_ENTER_RECOMMEND_FROM = "video_rmf";
    //游戏退出娱乐推荐来源
    public static final String VIDEO_ENTER_RECOMMEND_FROM_GAME_EXIT = "game_exit";
    //游戏排队页退出娱乐推荐来源
    public static final String VIDEO_ENTER_RECOMMEND_FROM_GAME_QUEUE = "game_queue";

    //赛事直播和漫画
    public static final String WATCH_GAME_PAGE = "watch_game_page";
    public static final String WATCH_ANIME_PAGE = "watch_anime_page";
    public static final String WATCH_FUNNY_PAGE = "watch_funny_page";

    /***** 加速器 begin *******/
    // 冲浪模式
    public static final String QUEUE_BUY_VIP = "queue_buy_vip";
    /**
     * The mini variant extends the previous value with _mini.
     */
    public static final String QUEUE_BUY_CLOUD_PHONE = "queue_buy_cloud_phone";
    public static final String QUEUE_BUY_CLOUD_PHONE_MINI = "queue_buy_cloud_phone_mini";
    //搜索无游戏入口埋点
    public static final String SEARCH_BUY_CLOUD_PHONE = "search_buy_cloud_phone";
    /***** 加速器 end  *******/

    public static final String ACCOUNT_LOGIN_FROM_MY = "my"; // 登陆的 我的
    /**
     * Login-source values are bare words; my, h5 and vip reappear in the share-source group and
     * elsewhere, so strings from different groups compare equal.
     */
    public static final String ACCOUNT_LOGIN_FROM_H5 = "h5"; // 登陆的 我的h5
    public static final String ACCOUNT_LOGIN_FROM_VIP = "vip"; // 登陆的 我的vip
    public static final String ACCOUNT_LOGIN_FROM_SWAN = "swan"; // 登陆的 swan
    public static final String ACCOUNT_LOGIN_FROM_PASS_CENTER = "pass_center"; // 登陆的 pass中心

    /**
     * Show and item-click values end in _s and _item_c after the share_dlg stem.
     */
    public static final String SHARE_DIALOG_SHOW = "share_dlg_s";
    public static final String SHARE_DIALOG_ITEM_CLICK = "share_dlg_item_c";

    public static final String SHARE_FROM_MY = "my";
    public static final String SHARE_FROM_VIP = "vip";
    public static final String SHARE_FROM_VIDEO = "video";
    public static final String SHARE_FROM_MINIGAME = "minigame";
    /**
     * Holds h5, equal to GAME_PLAY_FROM_H5 and ACCOUNT_LOGIN_FROM_H5.
     */
    public static final String SHARE_FROM_H5 = "h5";

    /**
     * 搜索
     */
    public static final String SEARCH_PAGE = "search_page"; // 搜索
    public static final String SEARCH_QUIT = "search_quit"; // 退出搜索
    public static final String SEARCH_CLICK = "search_click"; //搜索点击
    /**
     * History-remove and hot-tag values are abbreviated to search_hst_rmv and search_ht_click.
     */
    public static final String SEARCH_HISTORY_REMOVE_CLICK = "search_hst_rmv"; //搜索历史删除点击
    public static final String SEARCH_HOT_TAG_CLICK = "search_ht_click"; //热门标签点击

    /**
     * 游戏详情页
     */
    public static final String GAME_DETAIL_PAGE = "game_detail_page";
    /**
     * Share, download and play keys extend the game_detail_ stem of the page key above.
     */
    public static final String GAME_DETAIL_SHARE = "game_detail_share";
    public static final String GAME_DETAIL_DOWNLOAD = "game_detail_download";
    public static final String GAME_DETAIL_PLAY = "game_detail_play";

    /**
     * Value msgbox_center does not carry the game prefix its name suggests.
     */
    public static final String GAME_MSGBOX_CENTER_BUTTON = "msgbox_center";

    /**** 新游加速 ****/
    public static final String VELOCE_GAME_START_SUCCESS = "vg_start_s";
    /**
     * Start, install and download each have a base key plus success and failure variants ending in
     * _s and _f, while launch has only a base key.
     */
    public static final String VELOCE_GAME_START_FAIL = "vg_start_f";
    public static final String VELOCE_GAME_START = "vg_start";
    public static final String VELOCE_GAME_INSTALL_SUCCESS = "vg_install_s";
    public static final String VELOCE_GAME_INSTALL_FAIL = "vg_install_f";
    public static final String VELOCE_GAME_DOWNLOAD_SUCCESS = "vg_down_s";
    public static final String VELOCE_GAME_DOWNLOAD_FAIL = "vg_down_f";
    public static final String VELOCE_GAME_INSTALL = "vg_install";
    public static final String VELOCE_GAME_DOWNLOAD = "vg_down";
    public static final String VELOCE_GAME_LAUNCH = "vg_launch";


    /**
     * Loading user-quit and foreground-time values keep the vg_ prefix with abbreviated suffixes.
     */
    public static final String VELOCE_GAME_LOADING_USER_QUIT = "vg_load_uq";
    public static final String VELOCE_GAME_FOREGROUND_TIME = "vg_fore_time";

    //dh游戏跳转页来源
    public static final String DH_GAME_PLAY_FROM = "dh_game_play_from";
    public static final String DH_GAME_PLAY_FROM_LOGIN = "login";//直接点击云游戏打开登陆后直接跳转
    public static final String DH_GAME_PLAY_FROM_CENTER = "center";//点击高价值的支付按钮，主动拦截
    public static final String DH_GAME_PLAY_FROM_QUEUE = "queue";//点击游戏盒列表进入排队流程，成功后自动跳转

    /*** 商圈，弹窗推荐 **/
    // 弹窗出现
    public static final String GAME_EXIT_VIDEO_REC_DIALOG_SHOW = "gevrd_s";
    /**
     * Adds _cv to the same gevrd stem as the show key above.
     */
    public static final String GAME_EXIT_VIDEO_REC_DIALOG_CLICK_VIDEO = "gevrd_cv";

    /***** 排队弹窗**/
    // 排队的浮层，用来提示用户正在排队
    public static final String GAME_QUEUE_FLOATING_SHOW = "gqf_s";
    /**
     * Pairs with GAME_QUEUE_FLOATING_SHOW by swapping the final s for c.
     */
    public static final String GAME_QUEUE_FLOATING_CLICK = "gqf_c";

    // 排队的面板，如果用户一进入我们立刻开始排队
    public static final String GAME_QUEUE_PANEL_PERM_DIALOG_SHOW = "gqp_pds";
    /**
     * OK and cancel values for the permission dialog end in co and cc after the gqp_pd stem.
     */
    public static final String GAME_QUEUE_PANEL_PERM_DIALOG_CLICK_OK = "gqp_pdco";
    public static final String GAME_QUEUE_PANEL_PERM_DIALOG_CLICK_CANCEL = "gqp_pdcc";
    // 当其他中游戏在排队的时候给出弹窗让她选择是否要放弃当前的排队
    public static final String GAME_QUEUE_PANEL_CONFLICT_DIALOG_SHOW = "gqp_cds";
    /**
     * These OK and cancel values omit the cd part used by the conflict-dialog show key, holding
     * gqp_co and gqp_cc.
     */
    public static final String GAME_QUEUE_PANEL_CLICK_OK = "gqp_co";
    public static final String GAME_QUEUE_PANEL_CLICK_CANCEL = "gqp_cc";

    // 排队结果
    public static final String GAME_QUEUE_STATUS_ERROR = "gqs_error";
    /**
     * Queue outcomes share the gqs_ prefix: error, user quit, queueing, success and miss.
     */
    public static final String GAME_QUEUE_STATUS_USER_QUIT = "gqs_uquit";
    public static final String GAME_QUEUE_STATUS_QUEUEING = "gqs_queueing";
    public static final String GAME_QUEUE_STATUS_SUCCESS = "gqs_success";
    public static final String GAME_QUEUE_STATUS_MISS = "gqs_miss";
    //Swan启动
    public static final String SWAN_OPEN = "swan_open";

    /**
     * Builds a list-source label by appending a fixed word to GAME_PLAY_FROM_MAINLIST_PREFIX.
     * Types 0 to 3 cover the main list groups and 1001 to 1004 the search groups; any other int,
     * including negatives and 4 to 1000, falls through to unknown. For example, 2 gives
     * mainlist_new and 5 gives mainlist_unknown. It never returns null, and being static final it
     * cannot be hidden by a subclass.
     */
    public static final String parseWKGameGroup(int type) {

        // Read once so every branch uses the same prefix; changing the constant renames every
        // label this method returns.
        String prefix = WKStats.GAME_PLAY_FROM_MAINLIST_PREFIX;
        // Branches are checked top to bottom with plain int equality, and the first match returns
        // at once.
        if (0 == type) {
            return prefix + "history";
        } else if (1 == type) {
            return prefix + "hot";
        } else if (2 == type) {
            return prefix + "new";
        } else if (3 == type) {
            return prefix + "more";
        }else if (1001 == type){
            return prefix + "search_result";
        }
        else if (1002 == type){
            return prefix + "search_history";
        }
        else if (1003 == type){
            return prefix + "search_hot_game";
        }
        else if (1004 == type) {
            return prefix + "search_hot_tag";
        }
        // Reached for every type not listed above, so callers always get a prefixed label rather
        // than null.
        return prefix + "unknown";
    }
}
