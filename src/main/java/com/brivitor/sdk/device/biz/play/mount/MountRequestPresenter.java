/*
 * A BaseBizModel typed to MountPresenter, despite its name. postMountRequest hands a device id, a
 * server IP and a port to A.V. Eleven static helpers each take an instance and return, through A.L
 * with a null receiver, a BaseBizPresenter, or a Context in the case of access$500.
 */
package com.brivitor.sdk.device.biz.play.mount;

import android.content.Context;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizPresenter;

/**
 * Mount 请求 Model；方法体由加固 SDK 按编号分派执行。
 */
public class MountRequestPresenter extends BaseBizModel<MountPresenter> {

    /**
     * Each helper casts A.L's Object result: every helper from access$000 to access$1000 except
     * access$500 expects a BaseBizPresenter, and a result of another type fails with
     * ClassCastException.
     */
    public static BaseBizPresenter access$000(MountRequestPresenter instance) {
        return (BaseBizPresenter) A.L(-15090, null, instance);
    }

    public static BaseBizPresenter access$100(MountRequestPresenter instance) {
        return (BaseBizPresenter) A.L(-15089, null, instance);
    }

    public static BaseBizPresenter access$200(MountRequestPresenter instance) {
        return (BaseBizPresenter) A.L(-15092, null, instance);
    }

    public static BaseBizPresenter access$300(MountRequestPresenter instance) {
        return (BaseBizPresenter) A.L(-15091, null, instance);
    }

    public static BaseBizPresenter access$400(MountRequestPresenter instance) {
        return (BaseBizPresenter) A.L(-15054, null, instance);
    }

    public static Context access$500(MountRequestPresenter instance) {
        return (Context) A.L(-15053, null, instance);
    }

    public static BaseBizPresenter access$600(MountRequestPresenter instance) {
        return (BaseBizPresenter) A.L(-15056, null, instance);
    }

    public static BaseBizPresenter access$700(MountRequestPresenter instance) {
        return (BaseBizPresenter) A.L(-15055, null, instance);
    }

    public static BaseBizPresenter access$800(MountRequestPresenter instance) {
        return (BaseBizPresenter) A.L(-15050, null, instance);
    }

    public static BaseBizPresenter access$900(MountRequestPresenter instance) {
        return (BaseBizPresenter) A.L(-15049, null, instance);
    }

    public static BaseBizPresenter access$1000(MountRequestPresenter instance) {
        return (BaseBizPresenter) A.L(-15052, null, instance);
    }

    /**
     * The device id, server IP and port are passed as separate values, with this, to A.V in that
     * order.
     */
    public void postMountRequest(String deviceId, String serverIp, int serverPort) {
        A.V(-15051, this, deviceId, serverIp, serverPort);
    }
}
