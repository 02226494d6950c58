package com.brivitor.sdk.base.uibase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseLifeCycleFragment;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

/**
 * A fragment of parts whose view is getContentLayoutId(); inflateView binds it.
 */
public abstract class BaseMvpFragment2 extends BaseLifeCycleFragment {

    public abstract int getContentLayoutId();

    public void inflateView(View view) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        inflateView(view);
        return view;
    }

    /**
     * Shows the dialog over the host fragment, with the given arguments; nothing once the host has
     * left its screen.
     */
    public void openDialog(BaseMvpFragment2 host, BaseDialog dialog, Bundle args) {
        if (host == null || dialog == null || !host.isAdded() || dialog.isAdded()) {
            return;
        }
        dialog.setArguments(args);
        dialog.show(host.getChildFragmentManager(), dialog.getClass().getSimpleName());
    }
}
