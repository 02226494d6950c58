package com.brivitor.sdk.base.uibase.mvp.biz;

/**
 * The data side of a screen part: it works for its presenter P.
 */
public class BaseBizModel<P> {

    public P presenter;

    public void attach(P presenter) {
        this.presenter = presenter;
    }
}
