/*
 * Builds the fragment lists and tab descriptors for the home screen's bottom bar and its inner
 * action tabs, either from the remote "wk_home_tab" config or from fixed defaults, and loads
 * module data for a tab in the background. Each builder passes its lists to a caller-supplied
 * callback instead of returning them. The remote builders append a fragment and its matching tab
 * together, so index i in one list belongs to index i in the other. Codes 1, 3 and 4 select
 * bottom-bar pages, and codes 10 to 15 select home action pages. Module loading fetches settings,
 * caches them, expands each module's items, and then registers everything with HomeModuleManager.
 */
package com.baidu.yunapp.wk.module.game

import android.os.Build
import android.widget.Toast

import core.common.utils.app.AppContextProvider

import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.base.WKAppConfigMgr
import com.baidu.yunapp.wk.base.fragment.WKFragment
import com.baidu.yunapp.wk.home.AppReviewHelper
import com.baidu.yunapp.wk.module.game.fragment.HomeCartoonFragment
import com.baidu.yunapp.wk.module.game.fragment.HomeChannelFragment
import com.baidu.yunapp.wk.module.game.fragment.HomeDiscussFragment
import com.baidu.yunapp.wk.module.game.fragment.HomeFragment
import com.baidu.yunapp.wk.module.game.fragment.HomeHkFragment
import com.baidu.yunapp.wk.module.game.fragment.HomeLiveFragment
import com.baidu.yunapp.wk.module.game.fragment.HomeMovieFragment
import com.baidu.yunapp.wk.module.game.fragment.HomePlayFragment
import com.baidu.yunapp.wk.module.game.model.CommonTab
import com.baidu.yunapp.wk.module.game.model.Game
import com.baidu.yunapp.wk.module.game.model.HomMenuConfig
import com.baidu.yunapp.wk.module.game.model.ModuleConfig
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.module.game.model.TabSwitch
import com.baidu.yunapp.wk.module.game.model.YCache
import com.baidu.yunapp.wk.module.my.MyFragment
import com.baidu.yunapp.wk.net.NetConfig
import com.baidu.yunapp.wk.ui.view.LayoutConfig
import com.daldato.optimizer.utils.NetworkUtils
import com.google.gson.Gson

import kotlin.concurrent.thread

object DataPack {

    /**
     * True on API 21 and above; evaluated on every read.
     */
    private val isAndroid5: Boolean
        get() = Build.VERSION.SDK_INT >= 21

    /**
     * Read fresh from WKAppConfigMgr on each access.
     */
    private val openBooster: Boolean
        get() = WKAppConfigMgr.getBooster(AppContextProvider.context())

    /**
     * Recomputed on every read: it fetches NetConfig and parses "wk_home_tab" with Gson each time.
     * When Gson yields null, the callers' safe calls leave their lists empty.
     */
    private val homeSetting: TabSwitch?
        get() {
            var result: TabSwitch? = null
            val json = NetConfig.fetch(AppContextProvider.context()).optString("wk_home_tab")
            if (json != null) {
                result = Gson().fromJson(json, TabSwitch::class.java)
            }
            return result
        }


    /**
     * Walks the remote homeTab entries in order, skipping disabled ones, and appends a fragment
     * class and a CommonTab together. For example, enabled actions [1, 4] give [HomeFragment,
     * MyFragment] plus two tabs with the home and mine icons. Codes other than 1, 3 and 4 add
     * nothing, and with no remote setting both lists come back empty.
     */
    fun initHomeFragment(result: (arrayFragment: MutableList<Class<out WKFragment>>, BottomTabs: MutableList<CommonTab>) -> Unit
    ) {
        val arrayFragment = mutableListOf<Class<out WKFragment>>()

        val BottomTabs = mutableListOf<CommonTab>()

        homeSetting?.homeTab?.forEach {
            if (it.enable) {
                when (it.action) {
                    1 -> {
                        arrayFragment.add(HomeFragment::class.java)
                        BottomTabs.add(CommonTab(R.drawable.ic_bar_home, R.drawable.ic_bar_home_seclect, it.tab, it.action))
                    }
                    2 -> {
                        if (!AppReviewHelper.isReviewMode(AppContextProvider.context())) {
                            if (openBooster) {//允许降成本同时兼容安卓5.0
                                if (isAndroid5) {
                                    //此处不添加降成本页
                                }
                            }
                        }
                    }
                    3 -> {
                        arrayFragment.add(HomeChannelFragment::class.java)
                        BottomTabs.add(
                            CommonTab(
                                R.drawable.ic_bar_channel,
                                R.drawable.ic_bar_channel_seclect,
                                it.tab,
                                it.action
                            )
                        )
                    }
                    4 -> {
                        arrayFragment.add(MyFragment::class.java)
                        BottomTabs.add(
                            CommonTab(
                                R.drawable.ic_bar_mine,
                                R.drawable.ic_bar_mine_seclect,
                                it.tab,
                                it.action
                            )
                        )
                    }
                }
            }
        }

        result(arrayFragment, BottomTabs)
    }

    /**
     * Rebuilds only the fragment list from tabs that already exist, using the same
     * code-to-fragment mapping as the overload above. Unlike that overload, it does not check
     * enable.
     */
    fun initHomeFragment(tab: MutableList<CommonTab>, result: (fragmentClass: MutableList<Class<out WKFragment>>) -> Unit
    ) {
        val arrayFragment = mutableListOf<Class<out WKFragment>>()

        tab.forEach {
            when (it.action) {
                1 -> arrayFragment.add(HomeFragment::class.java)
                3 -> arrayFragment.add(HomeChannelFragment::class.java)
                4 -> arrayFragment.add(MyFragment::class.java)
            }
        }

        result(arrayFragment)
    }

    /**
     * Fixed fallback that needs no remote config. It gives three bottom tabs in home, channel, my
     * order, plus six home action fragments, or five in review mode. CommonTab is built here
     * without an action argument.
     */
    fun origin(

        result: (
            arrayFragment: MutableList<Class<out WKFragment>>,
            BottomTabs: MutableList<CommonTab>,
            arrayHomeFragment: MutableList<Class<out WKFragment>>,
            arrayHomeActionTab: MutableList<TabSwitch.HomeTab>
        ) -> Unit
    ) {
        val arrayFragment = mutableListOf<Class<out WKFragment>>()

        val BottomTabs = mutableListOf<CommonTab>()

        val arrayHomeFragment = mutableListOf<Class<out WKFragment>>()

        val arrayHomeActionTab = mutableListOf<TabSwitch.HomeTab>()


        // Pairs by index with the three BottomTabs added below.
        arrayFragment.add(HomeFragment::class.java)
        arrayFragment.add(HomeChannelFragment::class.java)
        arrayFragment.add(MyFragment::class.java)

        BottomTabs.add(CommonTab(R.drawable.ic_bar_home, R.drawable.ic_bar_home_seclect, R.string.main_bar_home))
        BottomTabs.add(
            CommonTab(
                R.drawable.ic_bar_channel,
                R.drawable.ic_bar_channel_seclect,
                R.string.main_bar_channel
            )
        )
        BottomTabs.add(
            CommonTab(
                R.drawable.ic_bar_mine,
                R.drawable.ic_bar_mine_seclect,
                R.string.main_bar_my
            )
        )


        arrayHomeFragment.add(HomeLiveFragment::class.java)
        val reviewMode = AppReviewHelper.isReviewMode(AppContextProvider.context())
        if (!reviewMode) {//审核模式下屏蔽提速页面
            arrayHomeFragment.add(HomePlayFragment::class.java)
        }
        arrayHomeFragment.add(HomeCartoonFragment::class.java)
        arrayHomeFragment.add(HomeMovieFragment::class.java)
        arrayHomeFragment.add(HomeHkFragment::class.java)
        arrayHomeFragment.add(HomeDiscussFragment::class.java)


        // Action codes come from position in the string array: entry i gets code i + 10. So index
        // 0 becomes 10 and index 1 becomes 11, and the entry at index 1 is dropped in review mode,
        // as HomePlayFragment is above. These codes line up with the 10 to 15 mapping in
        // initHomeHomeActionFragment.
        val array = AppContextProvider.context().resources.getStringArray(R.array.home_tab_action)

        for (i in array.indices) {
            val item = array[i]
            val homeTab = TabSwitch.HomeTab(i + 10, true, item)
            //过滤掉审核模式下的提速
            if (homeTab.action == 11 && reviewMode) continue
            arrayHomeActionTab.add(homeTab)
        }

        result(arrayFragment, BottomTabs, arrayHomeFragment, arrayHomeActionTab)
    }

    /**
     * Maps codes 10 to 15 to home action fragments, skipping disabled entries and unknown codes.
     * No review-mode check is made here, so an enabled code 11 still yields HomePlayFragment.
     */
    fun initHomeHomeActionFragment(
        tab: MutableList<TabSwitch.HomeTab>,
        result: (fragmentClass: MutableList<Class<out WKFragment>>) -> Unit
    ) {
        val arrayFragment = mutableListOf<Class<out WKFragment>>()
        tab.forEach {
            if (it.enable) {
                when (it.action) {
                    10 -> arrayFragment.add(HomeLiveFragment::class.java)
                    11 -> arrayFragment.add(HomePlayFragment::class.java)
                    12 -> arrayFragment.add(HomeCartoonFragment::class.java)
                    13 -> arrayFragment.add(HomeMovieFragment::class.java)
                    14 -> arrayFragment.add(HomeHkFragment::class.java)
                    15 -> arrayFragment.add(HomeDiscussFragment::class.java)
                }
            }
        }

        result(arrayFragment)
    }

    /**
     * Reads homeAction from the remote setting. Each accepted entry appends both its fragment and
     * the HomeTab itself, so the two lists stay index-aligned. A rejected code 11 is left out of
     * both lists.
     */
    fun initHomeHomeActionFragment(
        result: (
            arrayFragment: MutableList<Class<out WKFragment>>,
            arrayHomeActionTab: MutableList<TabSwitch.HomeTab>
        ) -> Unit
    ) {
        val arrayFragment = mutableListOf<Class<out WKFragment>>()
        val arrayHomeActionTab = mutableListOf<TabSwitch.HomeTab>()
        homeSetting?.homeAction?.forEach {
            if (it.enable) {
                when (it.action) {
                    10 -> {
                        arrayFragment.add(HomeLiveFragment::class.java)
                        arrayHomeActionTab.add(it)
                    }
                    11 -> {
                        if (!AppReviewHelper.isReviewMode(AppContextProvider.context())) {//审核模式下屏蔽提速
                            arrayFragment.add(HomePlayFragment::class.java)
                            arrayHomeActionTab.add(it)
                        }
                    }
                    12 -> {
                        arrayFragment.add(HomeCartoonFragment::class.java)
                        arrayHomeActionTab.add(it)
                    }
                    13 -> {
                        arrayFragment.add(HomeMovieFragment::class.java)
                        arrayHomeActionTab.add(it)
                    }
                    14 -> {
                        arrayFragment.add(HomeHkFragment::class.java)
                        arrayHomeActionTab.add(it)
                    }
                    15 -> {
                        arrayFragment.add(HomeDiscussFragment::class.java)
                        arrayHomeActionTab.add(it)
                    }
                }
            }
        }

        result(arrayFragment, arrayHomeActionTab)
    }

    /**
     * Returns null when the parsed config, its version map, or both keys are missing. An empty
     * common list is returned as it is, unless the other key supplies a non-empty one.
     */
    fun menuSetting(): MutableList<HomMenuConfig.Menu>? {
        var menus: MutableList<HomMenuConfig.Menu>? = null

        val json = NetConfig.fetch(AppContextProvider.context()).optString("wk_home_menu")
        if (json != null) {
            val config = Gson().fromJson(json, HomMenuConfig::class.java)

            menus = config?.version?.get("common")

            // 版本专属菜单非空时覆盖通用菜单
            menus = config?.version?.get("5.2.2")
                ?.takeIf { it.isNotEmpty() } ?: menus

        }
        return menus
    }

    /**
     * For type 0 items, looks up the game by id and stores it into yunGame on the same object.
     * Other types and ids with no match come back unchanged. Every branch returns the object it
     * was given.
     */
    private fun realData(detail: ModuleItemDetail): ModuleItemDetail {
        if (detail?.type == 0) {
            val game = HomeDataManager.getGameInfoFromId(detail.id)

            if (game != null) {
                detail.yunGame = game
                return detail
            } else {
                return detail
            }
        } else {
            return detail
        }
    }

    /**
     * Wraps a GameDetail as a ModuleItemDetail with the same id and the detail itself as yunGame.
     */
    fun Game.GameDetail.createModuleDetail(): ModuleItemDetail {
        val detail = ModuleItemDetail(
            id = id,
            yunGame = this
        )
        return detail
    }

    /**
     * Replaces list with a fresh list, parses each entity's fieldValue JSON into a
     * ModuleItemDetail, enriches it through realData, and registers the list under moduleName +
     * "&&&" + moduleTab + moduleUi. For example, name Hot, tab 1 and ui 2 give "Hot&&&12".
     */
    fun ModuleConfig.dataList() {
        list = mutableListOf()

        // Only new-layout modules on the home tab are recorded in YCache, under the same key that
        // setApps uses below.
        if (moduleUi == LayoutConfig.ModuleUi.LAYOUT_NEW.ordinal && moduleTab == LayoutConfig.tabRequest(LayoutConfig.ModuleTab.MODULE_TAB_HOME)) {
            YCache.INSTANCE.setNewGame(
                AppContextProvider.context(),
                "${moduleName}&&&${moduleTab}${moduleUi}"
            )
        }

        moduleInfoListDto.moduleInfoEntityList?.forEach {
            val detail = Gson().fromJson(it.fieldValue, ModuleItemDetail::class.java)

            realData(detail)?.let { item ->
                list.add(item)
            }
        }

        HomeModuleManager.setApps("${moduleName}&&&${moduleTab}${moduleUi}", list)
    }

    /**
     * Calls loadDataY through AppContextProvider.postDelayed with a 200 ms delay.
     */
    fun forHeadData() {
        AppContextProvider.postDelayed(Runnable {
            WKGameManager.getInstance(AppContextProvider.context()).loadDataY()
        }, 200)
    }

    /**
     * Runs on a new thread and does nothing when offline. A non-null response is cached as JSON
     * under the tab's enum name. Each module config is then expanded with dataList before the list
     * goes to initModule, so per-module item lists are registered first. Exceptions are caught
     * inside the thread and are not passed back to the caller.
     */
    fun requestModuleSettingFromTab(action: LayoutConfig.ModuleTab = LayoutConfig.ModuleTab.MODULE_TAB_HOME, force: Boolean = true) {
        thread {
            try {
                if (NetworkUtils.isNetworkAvaialble(AppContextProvider.context())) {

                    // The ad request is made only when AdManager already holds a non-empty image
                    // list.
                    AdManager.getInstance()?.images?.let {
                        if (it.isNotEmpty()) {
                            HomeRequest.adRequest {

                            }
                        }
                    }


                    // The tab is sent as the string form of tabRequest(action).
                    HomeRequest.moduleSetting(LayoutConfig.tabRequest(action).toString())?.let {
                        YCache.INSTANCE.setModuleCache(AppContextProvider.context(), action.name, Gson().toJson(it))

                        it.moduleList?.moduleConfigList?.forEach {
                            it.dataList()
                        }

                        HomeModuleManager.initModule(action, it?.moduleList?.moduleConfigList)
                    }
                    if (force) {

                    }

                }
            } catch (exception: Throwable) {

            }
        }
    }

    /**
     * Shows a short toast with the game_detail_empty string using the app context.
     */
    fun notYunGame() {
        Toast.makeText(AppContextProvider.context(), AppContextProvider.context().resources.getString(R.string.game_detail_empty), Toast.LENGTH_SHORT).show()
    }
}
