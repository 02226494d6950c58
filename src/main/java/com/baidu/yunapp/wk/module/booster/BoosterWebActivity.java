package com.baidu.yunapp.wk.module.booster;

import android.os.Bundle;

import com.baidu.yunapp.wk.module.booster.fragment.BoosterWebFragment;
import com.daldato.optimizer.base.BaseActivity;

/**
 * A web page of the booster (help pages, H5 games): hosts BoosterWebFragment, which reads the
 * "url" and "title" extras of this activity's intent.
 */
public class BoosterWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new BoosterWebFragment())
                    .commitNow();
        }
    }
}
