/*
 * Home screen on CommonTabActivity: HomeModuleManager supplies the fragment classes and tab
 * descriptions, which onCreate prepares before the base class starts. initData then reports
 * statistics, preloads module data, schedules delayed tasks and handles the launch intent. An
 * intent, at launch or through onNewIntent, may pick a tab by index and may carry a router URI to
 * open. Each tab change and each resume reads the selected CommonTab again to set the title bar's
 * text and buttons.
 */
package com.baidu.yunapp.wk.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import core.common.utils.app.AppContextProvider
import com.daldato.optimizer.utils.IntentUtils
import com.baidu.swan.facade.requred.webview.SailorSoDownloadConfig
import com.baidu.yunapp.wk.GameBoxConfig
import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.base.AppHelper
import com.baidu.yunapp.wk.base.fragment.WKFragment
import com.baidu.yunapp.wk.module.ad.CsjConfig
import com.baidu.yunapp.wk.module.game.DataPack
import com.baidu.yunapp.wk.module.game.HomeModuleManager
import com.baidu.yunapp.wk.module.game.model.CommonTab
import com.baidu.yunapp.wk.module.msgbox.MessageBoxManager
import com.baidu.yunapp.wk.module.passport.vip.VipMemberManager
import com.baidu.yunapp.wk.module.router.WKRouterManager
import com.baidu.yunapp.wk.module.search.activity.WkSearchActivity
import com.baidu.yunapp.wk.module.update.AppUpdate
import com.baidu.yunapp.wk.repoter.MtjStatsHelper
import com.baidu.yunapp.wk.ui.view.LayoutConfig
import com.baidu.yunapp.wk.utils.UiUtils
import com.daldato.optimizer.ui.DxTitleBar
import java.util.HashMap

/**
 * 带TAB的页面
 */
class HomeTabActivity : CommonTabActivity() {

    private fun handleIntent(intent: Intent) {
        targetPage(intent)?.let { page ->
            // The pages' fragments are made at the pager's first layout, so the tab is changed
            // after it.
            findViewById<View>(R.id.dx_page).post { if (page != mSelectIndex) change(page) }
        }
        // The source defaults to 1 when EXTRA_TARGET_URI_FROM is absent; a missing or empty URI
        // launches nothing.
        val uri = IntentUtils.getString(intent, EXTRA_TARGET_URI)
        val from = IntentUtils.getInt(intent, EXTRA_TARGET_URI_FROM, 1)
        if (!TextUtils.isEmpty(uri) && uri != null) {
            handleNextUri(uri, from)
        }
    }

    private fun handleNextUri(nextUri: String, fromApp: Int): Boolean {
        // Returns the router's result, which handleIntent ignores.
        return WKRouterManager.launch(getActivity(), nextUri, fromApp)
    }

    override fun fragmentData(): MutableList<Class<out WKFragment>> {
        return HomeModuleManager.getHomeFragment()
    }

    override fun tabData(): MutableList<CommonTab>? {
        return HomeModuleManager.getHomeTabData()
    }

    override fun showPage(): Int {
        return 0
    }

    /**
     * The page that EXTRA_TARGET_FRAG names: its index among the tabs, given as an Int or (from a
     * bdwk:// tabId) as a String; null when it names none.
     */
    private fun targetPage(intent: Intent): Int? {
        // Int 2 and String "2" both give 2; "abc" or a value of any other type gives null.
        val page = when (val frag = intent.extras?.get(EXTRA_TARGET_FRAG)) {
            is Int -> frag
            is String -> frag.toIntOrNull()
            else -> null
        }
        // With four tabs, 4 or -1 yields null, and a null tab list counts as size 0, so change
        // never gets an index outside the tabs.
        return page?.takeIf { it >= 0 && it < (tabData()?.size ?: 0) }
    }

    private fun homeTab() {
        // The message button opens the message centre, reports the event, then marks new messages
        // as consumed.
        findViewById<DxTitleBar>(R.id.dx_title).setPrimaryButton(R.drawable.ic_message, View.OnClickListener {
            MessageBoxManager.launchMessageCenter(getActivity())
            MtjStatsHelper.reportEvent("msgbox_center")
            MessageBoxManager.consumeNewMsg(getActivity())
        })
        //消息红点处理
        MessageBoxManager.hasNewMsg(getActivity(), object : MessageBoxManager.OnNewMsgCallback {
            override fun complete(hasNewMsg: Boolean) {
                // The answer may come after the activity has begun finishing; the badge is then
                // left untouched.
                if (isFinishing) return
                findViewById<DxTitleBar>(R.id.dx_title).setBadgeVisible(hasNewMsg)
            }
        })

        findViewById<DxTitleBar>(R.id.dx_title).setSecondaryButton(R.drawable.ic_common_search, View.OnClickListener {
            val intent = Intent(this@HomeTabActivity, WkSearchActivity::class.java)
            startActivity(intent)
        })
    }

    private fun initData() {
        MtjStatsHelper.reportEvent("pl_home")
        // Posted through AppContextProvider, so the report runs 10 seconds later even if this
        // activity has gone.
        AppContextProvider.postDelayed({ reportUserState() }, 10_000L)

        DataPack.forHeadData()

        // 预加载模块数据
        HomeModuleManager.getModuleList(LayoutConfig.ModuleTab.MODULE_TAB_CLASSIFY)
        HomeModuleManager.getModuleList(LayoutConfig.ModuleTab.MODULE_TAB_WORD)

        GameBoxConfig.preInit(this)

        // The update check waits 10 seconds on low-performance devices, otherwise 5 seconds.
        val delay = if (UiUtils.isLowPerf()) 10_000L else 5_000L
        AppContextProvider.postDelayed(Runnable {
            AppUpdate.checkUpdateAsync(this@HomeTabActivity, false)
        }, delay)

        // 触发推送卡片
        AppContextProvider.postDelayed(Runnable { triggerPushCard() }, 2000L)

        // Intent handling comes last, after super.onCreate has set up the tabs whose count
        // targetPage checks.
        val intent: Intent = getIntent()
        handleIntent(intent)
    }

    private fun reportUserState() {
        // Any failure while gathering or sending is caught, and nothing is reported.
        try {
            val context = AppContextProvider.context()
            val params = HashMap<String, String>()

            // "ybblg" is "true" when the token is empty or null.
            params.put("ybblg", TextUtils.isEmpty(VipMemberManager.getInstance(context).ybbToken).toString())
            // "ivv" is "false" when no member info is held.
            params.put("ivv", (VipMemberManager.getInstance(context).vipMemberInfo?.isVipValid ?: false).toString())
            MtjStatsHelper.reportEvent("app_alive", "def", 1, params)
        } catch (t: Throwable) {
        }
    }

    private fun triggerPushCard() {
        MessageBoxManager.showPushCard(getActivity(), "home", null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Home tab data is prepared before super.onCreate, ahead of any use the base class makes
        // of fragmentData and tabData.
        HomeModuleManager.initHomeTab()
        super.onCreate(savedInstanceState)
        initData()
        SailorSoDownloadConfig.downloadSoSilent()
    }

    override fun onNewIntent(intent: Intent) {
        // A reused instance sends the new intent through the same tab and URI handling as at
        // launch.
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Back from the message centre or elsewhere, the title bar's badge is asked anew.
        updateSettingIcon(mSelectIndex)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppHelper.onAppUiQuit(this)
    }

    companion object {

        /**
         * 额外信息
         */
        const val EXTRA_TARGET_URI = "extra.uri"

        /**
         * 被打开来源的应用
         */
        const val EXTRA_TARGET_URI_FROM = "extra.urifrom"


        /**
         * Carries the tab index that targetPage reads, as an Int or a numeric String.
         */
        const val EXTRA_TARGET_FRAG = "extra.frag"

    }

    override fun change(position: Int) {
        // Ads are requested for the new position before the base class switches the page, then the
        // title bar follows the new tab.
        CsjConfig.requestBanner(this, "banner_ad_tab_bottom", position)
        CsjConfig.loadDialogAd(this, "dialog_ad_tab_bottom", position)
        super.change(position)
        updateSettingIcon(position)
    }

    private fun updateSettingIcon(position: Int) {

        // A null tab list or a position past its end leaves the title bar as it is.
        tabData()?.takeIf { position < it.size }?.get(position)?.let {
            // An Int name is a string resource id, a String name is literal text; other types
            // leave the title unchanged.
            when (it.name) {
                is Int -> findViewById<DxTitleBar>(R.id.dx_title).setTitleRes(it.name)
                is String -> findViewById<DxTitleBar>(R.id.dx_title).setTitleText(it.name)
            }
            when (it.action) {
                // Actions 1 and 3 both install the message and search buttons and query the
                // message badge again.
                1 -> homeTab()
                3 -> homeTab()
                else -> {
                    // Any other action passes -1 and no listener for both buttons.
                    findViewById<DxTitleBar>(R.id.dx_title).setPrimaryButton(-1, null)
                    findViewById<DxTitleBar>(R.id.dx_title).setSecondaryButton(-1, null)
                }
            }
        }
    }

}
