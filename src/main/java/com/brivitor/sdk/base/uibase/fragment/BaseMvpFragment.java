/*
 * Fragment base with an optional presenter. initPresenter, which returns null unless overridden,
 * runs in onCreate; the presenter is attached with the fragment's context and detached in
 * onDestroy. onCreateView inflates getContentLayoutId() without adding it to the container and
 * gives the view to inflateView before returning it.
 */
package com.brivitor.sdk.base.uibase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitor.sdk.base.uibase.mvp.BasePresenter;

/**
 * A fragment with a presenter (initPresenter) whose view is getContentLayoutId() (none for 0, as
 * with Fragment's own layout id); inflateView binds it.
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends Fragment {

    public P mPresenter;

    public abstract int getContentLayoutId();

    public abstract void inflateView(View view);

    public P initPresenter() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        if (mPresenter != null) {
            // onCreate runs after onAttach, so getContext() already returns the host's context
            // here.
            mPresenter.attachView(this, getContext());
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getContentLayoutId();
        // With a layout id of 0, inflateView receives null and the fragment has no view.
        View view = layoutId == 0 ? null : inflater.inflate(layoutId, container, false);
        inflateView(view);
        return view;
    }
}
