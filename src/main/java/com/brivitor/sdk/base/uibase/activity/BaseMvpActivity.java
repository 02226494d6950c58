/*
 * Activity base with a presenter. The presenter is made before the base onCreate sets the content
 * view, attached with this activity as both view and context, and detached before the activity is
 * destroyed. Helpers fill a toolbar title, wire the back button, and replace the single fragment
 * in fragmentContainer.
 */
package com.brivitor.sdk.base.uibase.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.BasePresenter;

/**
 * A screen with a presenter (initPresenter), attached while the screen lives, and one fragment in
 * its fragmentContainer.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {

    public P mPresenter;

    public abstract P initPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made before super.onCreate, so it already exists while the content view is set.
        mPresenter = initPresenter();
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.attachView(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    public void setUpToolBar(int titleId, String title) {
        TextView titleView = findViewById(titleId);
        if (titleView != null) {
            titleView.setText(title);
        }
        android.view.View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
    }

    public void setUpFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap happen after state has been saved, at the cost of
        // it being lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commitAllowingStateLoss();
    }
}
