/*
 * Concrete H5UploadPresenter whose uploadH5Res passes the resource name and bean on, together with
 * the presenter itself.
 */
package com.brivitor.sdk.webview.presenter.impl;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.basic.bean.H5UploadResBean;
import com.brivitor.sdk.webview.presenter.H5UploadPresenter;

public class H5UploadPresenterImpl extends H5UploadPresenter {

    @Override
    public void uploadH5Res(String resName, H5UploadResBean bean) {
        A.V(-13888, this, resName, bean);
    }
}
