/*
 * Abstract presenter for WebActivity views that declares two steps: checking the resource version
 * and downloading a ResFileBean's zip.
 */
package com.brivitor.sdk.webview.presenter;

import com.brivitor.sdk.base.uibase.mvp.BasePresenter;
import com.brivitor.sdk.basic.bean.ResFileBean;
import com.brivitor.sdk.webview.activity.WebActivity;

public abstract class WebResPresenter extends BasePresenter<WebActivity>{
    public abstract void checkResVersion(boolean needCheck);
    public abstract void downloadResZip(ResFileBean resFile);
}
