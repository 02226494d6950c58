package com.baidu.yunapp.wk.module.game.fragment;

import com.baidu.yunapp.wk.ui.view.LayoutConfig;

/**
 * The page of the module tab CARTOON.
 */
public class HomeCartoonFragment extends ModulePageFragment {

    @Override
    public LayoutConfig.ModuleTab moduleTab() {
        return LayoutConfig.ModuleTab.MODULE_TAB_CARTOON;
    }
}
