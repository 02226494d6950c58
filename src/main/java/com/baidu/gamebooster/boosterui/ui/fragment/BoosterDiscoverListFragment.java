/*
 * Supplies, through onCreateRealFragment, a new BoosterDiscoverListFragmentImpl as the page's real
 * fragment; every call builds a fresh instance.
 */
package com.baidu.gamebooster.boosterui.ui.fragment;

import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.baidu.gamebooster.boosterui.api.ui.BoosterDiscoverListFragmentImpl;

/**
 * The booster home's "discover" page.
 */
public class BoosterDiscoverListFragment extends BaseFragment {
    @Override
    public IFragment onCreateRealFragment() {
        return new BoosterDiscoverListFragmentImpl();
    }
}
