package com.baidu.yunapp.wk.module.booster;

import android.os.Bundle;

import com.baidu.yunapp.wk.module.booster.fragment.BoosterDetailFragment;
import com.daldato.optimizer.base.BaseActivity;

/**
 * The booster's page of one game: hosts BoosterDetailFragment for the game whose id the home set
 * in {@link #uniqueID} before starting it.
 */
public class BoosterDetailActivity extends BaseActivity {

    public static String uniqueID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            BoosterDetailFragment fragment = new BoosterDetailFragment();
            Bundle args = new Bundle();
            args.putString("uniqueID", uniqueID);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commitNow();
        }
    }
}
