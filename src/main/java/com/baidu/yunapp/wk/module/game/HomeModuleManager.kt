package com.baidu.yunapp.wk.module.game

import android.os.Bundle

import com.baidu.gamebox.common.utils.LogHelper
import com.baidu.yunapp.wk.base.fragment.WKFragment
import com.baidu.yunapp.wk.module.game.DataPack.dataList
import com.baidu.yunapp.wk.module.game.model.CommonTab
import com.baidu.yunapp.wk.module.game.model.ModuleConfig
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.module.game.model.ModuleSetting
import com.baidu.yunapp.wk.module.game.model.TabSwitch
import com.baidu.yunapp.wk.module.game.model.YCache
import com.baidu.yunapp.wk.ui.view.LayoutConfig
import com.baidu.yunapp.wk.ui.view.LayoutConfig.ModuleTab
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import core.common.utils.app.AppContextProvider

import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

/**
 * Home data: the bottom tabs and their pages, the home sub-pages, and per module tab its modules
 * (kept in YCache, refreshed by DataPack.requestModuleSettingFromTab) with each module's app list.
 * A screen puts a callback into dataResult under LayoutConfig.tabRequest(tab); it is called, on the
 * loading thread, each time modules of that tab arrive or the game list does (HomeDataManager). A
 * module named YCache.HISTORY_NAME shows the items last opened from its tab.
 */
object HomeModuleManager {
    private const val TAG = "HomeModuleManager"

    private const val MAX_HISTORY = 10

    private const val KEY_FRAGMENT = "home_module.fragment"
    private const val KEY_TAB_ICON = "home_module.tab_icon"
    private const val KEY_TAB_ICON_SELECT = "home_module.tab_icon_select"
    private const val KEY_TAB_NAME = "home_module.tab_name"
    private const val KEY_TAB_ACTION = "home_module.tab_action"
    private const val KEY_ACTION_FRAGMENT = "home_module.action_fragment"
    private const val KEY_ACTION_ACTION = "home_module.action_action"
    private const val KEY_ACTION_ENABLE = "home_module.action_enable"
    private const val KEY_ACTION_TAB = "home_module.action_tab"

    private var homeFragment: MutableList<Class<out WKFragment>> = mutableListOf()
    private var homeTabData: MutableList<CommonTab>? = null
    private var homeActionFragment: MutableList<Class<out WKFragment>> = mutableListOf()
    private var homeActionTab: MutableList<TabSwitch.HomeTab> = mutableListOf()

    private val modules = ConcurrentHashMap<ModuleTab, MutableList<ModuleConfig>>()
    private val apps = ConcurrentHashMap<String, List<ModuleItemDetail>>()

    val dataResult: MutableMap<Int, () -> Unit> = ConcurrentHashMap()

    /**
     * Builds the bottom tabs and the home sub-pages from the "wk_home_tab" cloud config, or from
     * DataPack.origin where that config gives none.
     */
    fun initHomeTab() {
        DataPack.initHomeFragment { fragments, tabs ->
            homeFragment = fragments
            homeTabData = tabs
        }
        DataPack.initHomeHomeActionFragment { fragments, tabs ->
            homeActionFragment = fragments
            homeActionTab = tabs
        }
        if (homeFragment.isEmpty() || homeActionFragment.isEmpty()) {
            DataPack.origin { fragments, tabs, actionFragments, actionTabs ->
                if (homeFragment.isEmpty()) {
                    homeFragment = fragments
                    homeTabData = tabs
                }
                if (homeActionFragment.isEmpty()) {
                    homeActionFragment = actionFragments
                    homeActionTab = actionTabs
                }
            }
        }
    }

    /**
     * Takes back the tabs and pages that saveData put into savedState, so the pages match the
     * fragments restored with it; builds them anew when there are none.
     */
    fun reload(savedState: Bundle?) {
        val fragments = savedState?.getStringArrayList(KEY_FRAGMENT)
        val actionFragments = savedState?.getStringArrayList(KEY_ACTION_FRAGMENT)
        if (savedState != null && fragments != null && actionFragments != null) {
            homeFragment = fragments.map { fragmentClass(it) }.toMutableList()
            val icons = savedState.getIntArray(KEY_TAB_ICON)!!
            val iconSelects = savedState.getIntArray(KEY_TAB_ICON_SELECT)!!
            val actions = savedState.getIntArray(KEY_TAB_ACTION)!!
            val names = savedState.getSerializable(KEY_TAB_NAME) as List<*>
            homeTabData = icons.indices.map {
                CommonTab(icons[it], iconSelects[it], names[it]!!, actions[it])
            }.toMutableList()

            homeActionFragment = actionFragments.map { fragmentClass(it) }.toMutableList()
            val tabActions = savedState.getIntArray(KEY_ACTION_ACTION)!!
            val tabEnables = savedState.getBooleanArray(KEY_ACTION_ENABLE)!!
            val tabNames = savedState.getStringArrayList(KEY_ACTION_TAB)!!
            homeActionTab = tabActions.indices.map {
                TabSwitch.HomeTab(tabActions[it], tabEnables[it], tabNames[it])
            }.toMutableList()
        } else if (homeFragment.isEmpty()) {
            initHomeTab()
        }
    }

    fun saveData(outState: Bundle) {
        val tabs = homeTabData ?: mutableListOf()
        outState.putStringArrayList(KEY_FRAGMENT, ArrayList(homeFragment.map { it.name }))
        outState.putIntArray(KEY_TAB_ICON, tabs.map { it.icon }.toIntArray())
        outState.putIntArray(KEY_TAB_ICON_SELECT, tabs.map { it.iconSelect }.toIntArray())
        outState.putIntArray(KEY_TAB_ACTION, tabs.map { it.action }.toIntArray())
        outState.putSerializable(KEY_TAB_NAME, ArrayList(tabs.map { it.name as Serializable }))

        outState.putStringArrayList(KEY_ACTION_FRAGMENT, ArrayList(homeActionFragment.map { it.name }))
        outState.putIntArray(KEY_ACTION_ACTION, homeActionTab.map { it.action }.toIntArray())
        outState.putBooleanArray(KEY_ACTION_ENABLE, homeActionTab.map { it.enable }.toBooleanArray())
        outState.putStringArrayList(KEY_ACTION_TAB, ArrayList(homeActionTab.map { it.tab }))
    }

    private fun fragmentClass(name: String): Class<out WKFragment> =
        Class.forName(name).asSubclass(WKFragment::class.java)

    fun getHomeFragment(): MutableList<Class<out WKFragment>> = homeFragment

    fun getHomeTabData(): MutableList<CommonTab>? = homeTabData

    /**
     * Pages of the home tab (Live, Play, ...), lined up with getHomeActionTab.
     */
    fun getHomeActionFragment(): MutableList<Class<out WKFragment>> = homeActionFragment

    fun getHomeActionTab(): MutableList<TabSwitch.HomeTab> = homeActionTab

    /**
     * @return the modules held for tab (null while none are), and asks the server for fresh ones
     */
    fun getModuleList(tab: ModuleTab): MutableList<ModuleConfig>? {
        val list = cachedModules(tab)
        DataPack.requestModuleSettingFromTab(tab)
        return list
    }

    /**
     * Passes the modules held for tab (null while none are) to result, at once on this thread.
     */
    fun getModuleList(tab: ModuleTab, result: (MutableList<ModuleConfig>?) -> Unit) {
        result(cachedModules(tab))
    }

    private fun cachedModules(tab: ModuleTab): MutableList<ModuleConfig>? {
        modules[tab]?.let { return it }
        val json = YCache.INSTANCE.getModuleCache(AppContextProvider.context(), tab.name) ?: return null
        return try {
            val list = Gson().fromJson(json, ModuleSetting::class.java)?.moduleList?.moduleConfigList
                ?: return null
            list.forEach { it.dataList() }
            putModules(tab, list)
        } catch (e: Exception) {
            LogHelper.e(TAG, "cachedModules() bad cache for $tab", e)
            null
        }
    }

    private fun putModules(tab: ModuleTab, list: List<ModuleConfig>): MutableList<ModuleConfig> {
        val modules = list.toMutableList()
        val history = history(tab)
        modules.filter { it.moduleName == YCache.HISTORY_NAME }.forEach {
            it.list = history.toMutableList()
            setApps(appKey(it), it.list)
        }
        this.modules[tab] = modules
        return modules
    }

    /**
     * Takes the freshly loaded modules of tab (their lists already filled) and notifies the screen
     * waiting in dataResult.
     */
    fun initModule(tab: ModuleTab, list: List<ModuleConfig>?) {
        if (list == null) return
        putModules(tab, list)
        dataResult[LayoutConfig.tabRequest(tab)]?.invoke()
    }

    fun setApps(key: String, list: List<ModuleItemDetail>) {
        apps[key] = list
    }

    /**
     * @param key "<moduleName>&&&<moduleTab><moduleUi>"
     * @return the app list of that module, empty when unknown
     */
    fun getAppList(key: String): List<ModuleItemDetail> = apps[key] ?: emptyList()

    /**
     * Puts item first in the history of tab (at most MAX_HISTORY items, kept in YCache).
     */
    fun addHistory(tab: ModuleTab, item: ModuleItemDetail) {
        val history = history(tab)
        history.removeAll { it.id == item.id && it.type == item.type && it.name == item.name }
        history.add(0, item)
        while (history.size > MAX_HISTORY) {
            history.removeAt(history.size - 1)
        }
        YCache.INSTANCE.setHistory(AppContextProvider.context(), tab.name, Gson().toJson(history))

        val historyModules = modules[tab]?.filter { it.moduleName == YCache.HISTORY_NAME }
        if (!historyModules.isNullOrEmpty()) {
            historyModules.forEach {
                it.list = history.toMutableList()
                setApps(appKey(it), it.list)
            }
            dataResult[LayoutConfig.tabRequest(tab)]?.invoke()
        }
    }

    private fun history(tab: ModuleTab): MutableList<ModuleItemDetail> {
        val json = YCache.INSTANCE.getHistory(AppContextProvider.context(), tab.name)
            ?: return mutableListOf()
        return try {
            Gson().fromJson<MutableList<ModuleItemDetail>>(json,
                object : TypeToken<MutableList<ModuleItemDetail>>() {}.type) ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    private fun appKey(config: ModuleConfig) = "${config.moduleName}&&&${config.moduleTab}${config.moduleUi}"
}
