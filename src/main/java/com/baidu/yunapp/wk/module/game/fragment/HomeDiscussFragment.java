package com.baidu.yunapp.wk.module.game.fragment;

import com.baidu.yunapp.wk.ui.view.LayoutConfig;

/**
 * The page of the module tab DISCUSS.
 */
public class HomeDiscussFragment extends ModulePageFragment {

    @Override
    public LayoutConfig.ModuleTab moduleTab() {
        return LayoutConfig.ModuleTab.MODULE_TAB_DISCUSS;
    }
}
