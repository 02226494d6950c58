/*
 * Wraps a booster UI implementation behind the app's fragment type: each subclass supplies an
 * IFragment, which the base creates and initialises at construction and which then receives every
 * forwarded lifecycle and view-creation call.
 */
package com.baidu.yunapp.wk.module.booster.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.baidu.yunapp.wk.base.fragment.WKFragment;

public abstract class BaseFragment extends WKFragment {

    IFragment fragment;

    public BaseFragment() {
        // Runs during construction, before subclass field initialisers, so onCreateRealFragment
        // must not read subclass instance state.
        fragment = onCreateRealFragment();
        fragment.onInit(this);
    }

    public abstract IFragment onCreateRealFragment();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return fragment.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Each lifecycle override calls super before forwarding, so the host's own handling
        // completes first.
        super.onCreate(savedInstanceState);
        fragment.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        fragment.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragment.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment.onDestroy();
    }
}
