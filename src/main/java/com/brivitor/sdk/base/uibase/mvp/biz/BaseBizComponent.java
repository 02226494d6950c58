package com.brivitor.sdk.base.uibase.mvp.biz;

/**
 * A part of a screen whose model comes from createBizModel().
 */
public abstract class BaseBizComponent extends BaseBizPresenter<BaseLifeCycleFragment, BaseBizModel> {

    public abstract BaseBizModel createBizModel();

    @Override
    public BaseBizModel createModel() {
        return createBizModel();
    }
}
