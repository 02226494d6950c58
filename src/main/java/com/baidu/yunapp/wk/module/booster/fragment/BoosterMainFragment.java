/*
 * Hosts the main booster screen through BoosterMainFragmentImpl and records a pl_home_booster
 * statistics event each time onShow runs.
 */
package com.baidu.yunapp.wk.module.booster.fragment;

import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.baidu.gamebooster.boosterui.api.ui.BoosterMainFragmentImpl;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;

public class BoosterMainFragment extends BaseFragment {

    public BoosterMainFragment() {
    }

    @Override
    public IFragment onCreateRealFragment() {
        return new BoosterMainFragmentImpl();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reported only after the parent's onShow handling completes.
        MtjStatsHelper.reportEvent("pl_home_booster");
    }
}
