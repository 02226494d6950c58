package com.baidu.yunapp.wk.module.game.fragment;

import com.baidu.yunapp.wk.ui.view.LayoutConfig;

/**
 * The page of the module tab HK.
 */
public class HomeHkFragment extends ModulePageFragment {

    @Override
    public LayoutConfig.ModuleTab moduleTab() {
        return LayoutConfig.ModuleTab.MODULE_TAB_HK;
    }
}
