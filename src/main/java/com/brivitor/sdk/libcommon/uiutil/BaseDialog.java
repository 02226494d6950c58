package com.brivitor.sdk.libcommon.uiutil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The SDK's dialogs: a DialogFragment that inflates getContentLayoutId() into mRootView (also
 * {@link #view}), then runs, in order, initBefore (before the content), inflateView and
 * initOrRestoreState; setWindow sizes the window once it is shown.
 */
public abstract class BaseDialog extends DialogFragment {

    public View mRootView;
    public View view;
    public Activity mActivity;

    private boolean mClosed;

    public abstract int getContentLayoutId();

    public void initBefore() {
    }

    public void inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    }

    public void initOrRestoreState(Bundle savedInstanceState) {
    }

    public void setWindow() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initBefore();
        // initBefore may close the dialog (a DialogBasic without its template).
        if (mClosed) {
            return null;
        }
        mRootView = inflater.inflate(getContentLayoutId(), container, false);
        view = mRootView;
        inflateView(inflater, container, savedInstanceState);
        initOrRestoreState(savedInstanceState);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            setWindow();
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        mClosed = false;
        super.show(manager, tag);
    }

    /**
     * Closes the dialog; a dialog that is not shown stays as it is.
     */
    @Override
    public void dismiss() {
        mClosed = true;
        if (isAdded()) {
            super.dismissAllowingStateLoss();
        }
    }
}
