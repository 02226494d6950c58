/*
 * Abstract presenter bound to WebRfFragment views; subclasses upload an H5UploadResBean under a
 * resource name.
 */
package com.brivitor.sdk.webview.presenter;

import com.brivitor.sdk.base.uibase.mvp.BasePresenter;
import com.brivitor.sdk.basic.bean.H5UploadResBean;
import com.brivitor.sdk.webview.view.impl.WebRfFragment;

public abstract class H5UploadPresenter extends BasePresenter<WebRfFragment> {

    public abstract void uploadH5Res(String resName,H5UploadResBean bean);
}
