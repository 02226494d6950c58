/*
 * Hosts the lite booster detail screen by supplying BoosterDetailLiteFragmentImpl as the delegate
 * that receives the base fragment's lifecycle calls.
 */
package com.baidu.yunapp.wk.module.booster.fragment;

import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.baidu.gamebooster.boosterui.api.ui.BoosterDetailLiteFragmentImpl;

public class BoosterDetailFragment extends BaseFragment {

    public BoosterDetailFragment() {
    }

    @Override
    public IFragment onCreateRealFragment() {
        return new BoosterDetailLiteFragmentImpl();
    }
}
