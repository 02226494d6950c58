/*
 * Implements FloatMenuCallback around one play fragment and one PlayMenuPresenter. The constructor
 * stores both and takes the fragment's activity as the context. After that, each callback and
 * onDestroy passes this to A.V under its own fixed key, while getFloatViewPosition passes it to
 * A.L and casts the result. The handler keeps no state of its own beyond these three fields.
 */
package com.brivitor.sdk.device.biz.play.control;

import android.content.Context;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;

/**
 * 悬浮菜单回调的实现，持有播放 Fragment 与菜单 Presenter。
 * 方法体由加固 SDK 按编号分派执行。
 */
public class FloatMenuHandler implements FloatMenuCallback {

    public SwPlayFragment fragment;
    public PlayMenuPresenter presenter;
    public Context mContext;

    public FloatMenuHandler(SwPlayFragment fragment, PlayMenuPresenter presenter) {
        this.fragment = fragment;
        this.presenter = presenter;
        // getActivity() is read once here, so build the handler while the fragment is attached; a
        // detached fragment yields null, and mContext then stays null.
        this.mContext = fragment.getActivity();
    }

    @Override
    public void showFloatMenu() {
        A.V(-15082, this, null);
    }

    @Override
    public void hideFloatMenu() {
        A.V(-15081, this, null);
    }

    @Override
    public void showKeyboard() {
        A.V(-15084, this, null);
    }

    @Override
    public void hideKeyboard() {
        A.V(-15083, this, null);
    }

    @Override
    public void showVerticalMenu() {
        A.V(-15078, this, null);
    }

    @Override
    public void hideVerticalMenu() {
        A.V(-15077, this, null);
    }

    @Override
    public void toggleMenu() {
        A.V(-15080, this, null);
    }

    @Override
    public float[] getFloatViewPosition() {
        // A.L returns Object, so any non-null result other than a float[] throws
        // ClassCastException at this cast.
        return (float[]) A.L(-15079, this, null);
    }

    @Override
    public void onDismiss() {
        A.V(-15073, this, null);
    }

    /**
     * onDestroy is extra to FloatMenuCallback, so code that holds the handler only through the
     * interface cannot call it.
     */
    public void onDestroy() {
        A.V(-15074, this, null);
    }
}
