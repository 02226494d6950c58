package com.brivitor.sdk.base.uibase.mvp;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Works for the view V while it is attached; its requests end when the view detaches.
 */
public abstract class BasePresenter<V> {

    public V mView;
    public Context mContext;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public void attachView(V view, Context context) {
        mView = view;
        mContext = context;
    }

    public void detachView() {
        mDisposables.clear();
        mView = null;
    }

    public void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }
}
