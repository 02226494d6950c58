/*
 * Supplies, through onCreateRealFragment, a new BoosterMyListFragmentImpl as the page's real
 * fragment, a fresh one per call.
 */
package com.baidu.gamebooster.boosterui.ui.fragment;

import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.baidu.gamebooster.boosterui.api.ui.BoosterMyListFragmentImpl;

/**
 * The booster home's "my games" page.
 */
public class BoosterMyListFragment extends BaseFragment {
    @Override
    public IFragment onCreateRealFragment() {
        return new BoosterMyListFragmentImpl();
    }
}
