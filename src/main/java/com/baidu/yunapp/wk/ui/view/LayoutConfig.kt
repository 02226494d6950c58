package com.baidu.yunapp.wk.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.baidu.yunapp.wk.module.game.model.ModuleConfig

/**
 * Module layout settings: the module tabs (pages whose modules the server sends) and the module
 * layouts (the moduleUi a module carries).
 */
object LayoutConfig {

    /**
     * Pages whose module lists are requested from the server. code is the tab number sent with the
     * request and carried by each module as moduleTab; app-list keys are
     * "<moduleName>&&&<code><moduleUi>", so the rank lists of the recommend tab (13) in ui 3 are
     * "<id>&&&133".
     */
    enum class ModuleTab(val code: Int) {
        MODULE_TAB_HOME(1),
        MODULE_TAB_CLASSIFY(2),
        MODULE_TAB_WORD(3),
        MODULE_TAB_LIVE(4),
        MODULE_TAB_PLAY(5),
        MODULE_TAB_CARTOON(6),
        MODULE_TAB_MOVIE(7),
        MODULE_TAB_HK(8),
        MODULE_TAB_DISCUSS(9),
        MODULE_TAB_RECOMMEND(13)
    }

    /**
     * Module layouts. The ordinal is the moduleUi the server sends and the view type of the module
     * list: ordinal N is drawn by ModuleUIView<N> where one exists.
     */
    enum class ModuleUi {
        /** Cover grid, three a row (ModuleUIView0). */
        LAYOUT_COVER,
        /** Titled list of game rows. */
        LAYOUT_TITLE,
        /** New games: game rows with their update time. */
        LAYOUT_NEW,
        /** Strip of game tiles with "show all" (ModuleUIView3). */
        LAYOUT_VERTICAL,
        /** Text entries (search hot words). */
        LAYOUT_WORD,
        /** Strip of wide covers with "show all" (ModuleUIView5). */
        LAYOUT_COVER_H,
        /** Row of apps (ModuleUIView6). */
        LAYOUT_APP,
        /** Icon grid, five a row (ModuleUIView7). */
        LAYOUT_NOVEL,
        /** Ranked grid, four a row (ModuleUIView8). */
        LAYOUT_MOVIE,
        /** Cover grid with "change" (ModuleUIView9). */
        LAYOUT_CARTOON
    }

    /**
     * Tab whose item last opened a game detail page; the detail page records its history there.
     */
    var DETAIL_TAB: ModuleTab = ModuleTab.MODULE_TAB_HOME

    fun tabRequest(tab: ModuleTab): Int = tab.code

    /**
     * @return the view that draws modules of layout moduleUi (a ModuleUIView<N>); for a layout
     * without one, an empty view that takes no space
     */
    fun layoutView(context: Context, moduleUi: Int): View = when (ModuleUi.values().getOrNull(moduleUi)) {
        ModuleUi.LAYOUT_COVER -> ModuleUIView0(context)
        ModuleUi.LAYOUT_VERTICAL -> ModuleUIView3(context)
        ModuleUi.LAYOUT_COVER_H -> ModuleUIView5(context)
        ModuleUi.LAYOUT_APP -> ModuleUIView6(context)
        ModuleUi.LAYOUT_NOVEL -> ModuleUIView7(context)
        ModuleUi.LAYOUT_MOVIE -> ModuleUIView8(context)
        ModuleUi.LAYOUT_CARTOON -> ModuleUIView9(context)
        else -> View(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        }
    }

    /**
     * Shows module config of tab in view, which layoutView made for the same moduleUi. A null
     * config leaves the view as it is.
     */
    fun refreshUI(view: View, config: ModuleConfig?, moduleUi: Int, tab: ModuleTab) {
        config ?: return
        when (ModuleUi.values().getOrNull(moduleUi)) {
            ModuleUi.LAYOUT_COVER, ModuleUi.LAYOUT_NOVEL, ModuleUi.LAYOUT_MOVIE, ModuleUi.LAYOUT_CARTOON ->
                (view as CommonGirdView).refresh(config, tab)
            ModuleUi.LAYOUT_VERTICAL -> (view as ModuleUIView3).refresh(config, tab)
            ModuleUi.LAYOUT_COVER_H -> (view as ModuleUIView5).refresh(config, tab)
            ModuleUi.LAYOUT_APP -> (view as ModuleUIView6).run {
                setGroup(tab)
                refresh(config)
            }
            else -> {
            }
        }
    }
}
