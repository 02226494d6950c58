/*
 * Hosts the web screen by supplying WebFragmentImpl as the delegate for the base fragment's
 * forwarded lifecycle calls.
 */
package com.baidu.yunapp.wk.module.booster.fragment;

import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.baidu.gamebooster.boosterui.api.ui.WebFragmentImpl;

public class BoosterWebFragment extends BaseFragment {

    public BoosterWebFragment() {
    }

    @Override
    public IFragment onCreateRealFragment() {
        return new WebFragmentImpl();
    }
}
