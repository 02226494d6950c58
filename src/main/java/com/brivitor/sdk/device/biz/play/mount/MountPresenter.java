/*
 * Presenter declared on a raw BaseBizPresenter. Its setters, result handler, state queries, and
 * private timer and check pairs each pass this and their arguments to A.V, A.Z or A.L under fixed
 * keys. Ten static helpers take a presenter and return a fragment, a Context or a model through
 * A.L with a null receiver. An inner CountDownTimer subclass, referenced by mountTimer, keeps its
 * own tick counter and routes onTick and onFinish the same way.
 */
package com.brivitor.sdk.device.biz.play.mount;

import android.content.Context;
import android.os.CountDownTimer;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizPresenter;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseLifeCycleFragment;

import org.json.JSONObject;

/**
 * Mount Presenter；方法体由加固 SDK 按编号分派执行。
 */
public class MountPresenter extends BaseBizPresenter {

    /**
     * mountTimer starts null and no statement in this class assigns it, so it is null until a
     * timer is built and stored.
     */
    public MountCountDownTimer mountTimer;

    /**
     * Each helper takes the presenter as its only argument and casts A.L's result: eight expect a
     * BaseLifeCycleFragment, access$400 a Context and access$900 a BaseBizModel. A result of
     * another type throws ClassCastException.
     */
    public static BaseLifeCycleFragment access$000(MountPresenter presenter) {
        return (BaseLifeCycleFragment) A.L(-15048, null, presenter);
    }

    public static BaseLifeCycleFragment access$100(MountPresenter presenter) {
        return (BaseLifeCycleFragment) A.L(-15070, null, presenter);
    }

    public static BaseLifeCycleFragment access$200(MountPresenter presenter) {
        return (BaseLifeCycleFragment) A.L(-15069, null, presenter);
    }

    public static BaseLifeCycleFragment access$300(MountPresenter presenter) {
        return (BaseLifeCycleFragment) A.L(-15072, null, presenter);
    }

    public static Context access$400(MountPresenter presenter) {
        return (Context) A.L(-15071, null, presenter);
    }

    public static BaseLifeCycleFragment access$500(MountPresenter presenter) {
        return (BaseLifeCycleFragment) A.L(-15066, null, presenter);
    }

    public static BaseLifeCycleFragment access$600(MountPresenter presenter) {
        return (BaseLifeCycleFragment) A.L(-15065, null, presenter);
    }

    public static BaseLifeCycleFragment access$700(MountPresenter presenter) {
        return (BaseLifeCycleFragment) A.L(-15068, null, presenter);
    }

    public static BaseLifeCycleFragment access$800(MountPresenter presenter) {
        return (BaseLifeCycleFragment) A.L(-15067, null, presenter);
    }

    public static BaseBizModel access$900(MountPresenter presenter) {
        return (BaseBizModel) A.L(-15062, null, presenter);
    }

    @Override
    public void onDestroy() {
        A.V(-15150, this, null);
    }

    public void setDeviceName(String deviceName) {
        A.V(-15061, this, deviceName);
    }

    public void setMountUrl(String url) {
        A.V(-15064, this, url);
    }

    /**
     * Overrides the base class's createModel; the model returned is whatever A.L yields, cast to
     * BaseBizModel.
     */
    @Override
    public BaseBizModel createModel() {
        return (BaseBizModel) A.L(-15063, this, null);
    }

    /**
     * Returns a MountRequestPresenter, whose type is a BaseBizModel subclass typed to
     * MountPresenter.
     */
    public MountRequestPresenter getRequestPresenterField() {
        return (MountRequestPresenter) A.L(-15058, this, null);
    }

    public boolean isMounted() {
        return A.Z(-15057, this, null);
    }

    public void handleMountResult(JSONObject result) {
        A.V(-15060, this, result);
    }

    /**
     * The return is a boxed Integer, so null can come back, and callers that unbox it must check
     * for null first.
     */
    public Integer getMountState() {
        return (Integer) A.L(-15059, this, null);
    }

    private void showMountTip(boolean isSuccess, String message) {
        A.V(-15047, this, isSuccess, message);
    }

    /**
     * startTimer, stopTimer, startMountCheck and stopMountCheck are private, so only code inside
     * this class, including the inner timer, can reach them.
     */
    private void startTimer() {
        A.V(-15042, this, null);
    }

    private void stopTimer() {
        A.V(-15041, this, null);
    }

    private void startMountCheck() {
        A.V(-15044, this, null);
    }

    private void stopMountCheck() {
        A.V(-15043, this, null);
    }

    /**
     * 倒计时内部实现
     */
    public class MountCountDownTimer extends CountDownTimer {
        /**
         * Public counter that starts at 0 for each timer instance, so a newly built timer counts
         * from 0 again.
         */
        public int tickCount = 0;

        /**
         * CountDownTimer does nothing until start() is called. For example, arguments (30000,
         * 1000) give onTick about once a second and onFinish once after 30 s, unless cancel()
         * comes first.
         */
        public MountCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * As an inner class, each timer holds a reference to its MountPresenter, so a running
         * timer keeps that presenter reachable until it finishes or is cancelled.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            A.V(-15045, this, millisUntilFinished);
        }

        @Override
        public void onFinish() {
            A.V(-15046, this, null);
        }
    }
}
