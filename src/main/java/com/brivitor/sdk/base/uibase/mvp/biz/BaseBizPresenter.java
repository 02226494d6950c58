package com.brivitor.sdk.base.uibase.mvp.biz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One part of a screen: added to its fragment, it follows the fragment's life (attach, view,
 * resume, pause, stop, destroy) and works with the model that createModel() makes.
 */
public class BaseBizPresenter<F extends BaseLifeCycleFragment, M extends BaseBizModel> {

    public F hostFragment;
    public M bizModel;
    public Context mContext;

    @SuppressWarnings("unchecked")
    void attachHost(F fragment) {
        hostFragment = fragment;
        bizModel = (M) createModel();
        if (bizModel != null) {
            bizModel.attach(this);
        }
    }

    public BaseBizModel createModel() {
        return null;
    }

    public void onAttach(Context context) {
        mContext = context;
    }

    public void onViewCreated(LayoutInflater inflater, View view, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
