/*
 * Drives a boost detail screen for one app, as a delegate that a host Fragment forwards its
 * lifecycle to: it finds the app by the "uniqueID" argument, starts or resumes a VPN boost, and
 * plays a 3000 ms progress count with staged light fades until the engine reports success and the
 * running layout appears. The boosterRunning flag is shared state that the VPN callback, onPause,
 * the progress animator and handleNormal all read. One Handler holds a 15-second start timeout
 * that closes the screen if the engine is still not running. The other Handler polls latency and
 * loss every second while the boost runs. A region change stops and restarts the VPN; a start
 * failure, a timeout or an engine VPN-change notification closes the activity. onInit must run
 * before onCreateView, because view setup reads the stored fragment's arguments and view model.
 */
package com.baidu.gamebooster.boosterui.api.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.base.Callback;
import com.baidu.gamebooster.boosterengine.booster.base.Event;
import com.baidu.gamebooster.boosterengine.booster.data.bean.AppType;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterEvent;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterInfo;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.H5App;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;
import com.baidu.gamebooster.boosterengine.booster.utils.AppUtils;
import com.baidu.gamebooster.boosterui.api.BoosterUI;
import com.baidu.gamebooster.boosterui.api.base.IFragment;
import com.baidu.gamebooster.boosterui.app.BoosterDetailViewModel;
import com.baidu.gamebooster.boosterui.app.ViewModelFactory;
import com.baidu.gamebooster.boosterui.ui.dlg.AlertDialogManager;
import com.baidu.gamebooster.boosterui.ui.dlg.BoosterLocationDialogManager;
import com.baidu.gamebooster.boosterui.ui.dlg.DialogManager;
import com.baidu.gamebooster.boosterui.ui.toast.ToastManager;
import com.baidu.gamebooster.boosterui.ui.widget.BoostView;
import com.bumptech.glide.Glide;
import com.cloudgame.boosterui.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no Android lifecycle of its own; the host Fragment passes its callbacks here after onInit
 * stores it.
 */
public class BoosterDetailLiteFragmentImpl implements IFragment {
    /**
     * Start timeout in milliseconds, 15 × 1000 = 15000; startVPN schedules TimeOutRunnable with
     * this delay.
     */
    private final int TIMEOUT = 15 * 1000;
    /**
     * Carries the start timeout and the posted stopFetchData after a stop event; bound to the
     * looper of the thread that constructs this object.
     */
    private Handler mHandler = new Handler();

    /**
     * Built in onCreateView; startVPN checks it for null, so a start before view creation
     * schedules no timeout.
     */
    private TimeOutRunnable mTimeOutRunnable;
    private FetchDataRunnable mFetchDataRunnable;

    /**
     * Kept in a field so onDestroy can unsubscribe the same instance it subscribed in
     * onCreateView.
     */
    private ObservableVPNChange mVPNChangeObservable;

    private Fragment fragment;
    private View mRootView;
    private ImageView boostBack; // 返回按钮
    private View boostLocation; // 地区
    private TextView boostLocationName; // 地区名字
    private TextView boostDelay; // 延迟
    private TextView boostLoss; // 丢包率
    private TextView boostImprove; // 延迟改进率
    private TextView boostName; // 名字
    private ImageView boostIcon; // 图标
    private ImageView boostIconMask; // 盖在图标上面的部分
    private ImageView boostCenterLight0; // 加速中心点
    private ImageView boostCenterLight1; // 加速中心点
    private ImageView boostCenterLight2; // 加速中心点
    /**
     * Alphas the three lights have in the layout, captured in initViews; every light animation
     * multiplies by these, so a rerun starts from the layout values rather than whatever alpha an
     * earlier animation left.
     */
    private float light0Alpha = 0;
    private float light1Alpha = 0;
    private float light2Alpha = 0;
    private ImageView boostPause; // 暂停加速
    private BoostView mBoostView; // 加速动画

    private View boostProgressBox; // 加速进度框图
    private TextView boostProgressTv; // 加速进度
    private TextView boostStartBtn; // 开始玩

    private BoosterDetailViewModel viewModel;
    private String uniqueID; // 唯一id
    private IBoosterApp appInfo; // app信息

    /**
     * Progress counter from handleNumAnim; cancelled before a new one starts, in handleReset, in
     * handleNormal once running, and in onDestroy.
     */
    private ValueAnimator numAnimator;
    /**
     * Endless pulse started by handleLightAnim while boosting.
     */
    private ValueAnimator lightAnimator;
    /**
     * Last LiveData returned by getBoosterLocations; kept so its observer can be removed before
     * the next region click adds another.
     */
    private LiveData<List<BoosterLocationConfig.BoosterLocation>> mLocations;

    /**
     * Used only for stats polling, so removeCallbacks on it touches only FetchDataRunnable posts.
     */
    private Handler handler = new Handler();
    /**
     * Set true when the engine reports start success or the screen opens on a running boost;
     * handleReset sets it false.
     */
    private boolean boosterRunning = false; // 加速器是否正在加速
    @Override
    public void onInit(@NonNull Fragment fragment) {
        // Every other method dereferences this fragment, so this call must come first.
        this.fragment = fragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(attachLayoutRes(), container, false);
        // Both runnables are built before initViews, because its first branch calls startVPN,
        // which needs the timeout runnable.
        mTimeOutRunnable = new TimeOutRunnable(new WeakReference<>(this));
        mFetchDataRunnable = new FetchDataRunnable(this);
        initViews();
        mVPNChangeObservable = new ObservableVPNChange(new WeakReference<>(this));
        // While this screen lives, any VPN change the engine reports sends a back press through
        // ObservableVPNChange.
        BoosterCore.get().subscribeVPNChange(mVPNChangeObservable);
        BoosterUI.getDataStatAgent().onPageStart("booster_detail_page");
        return mRootView;
    }
    protected View getRootView() {
        return mRootView;
    }
    protected int attachLayoutRes() {
        return R.layout.layout_booster_detail_lite;
    }

    protected void initViews() {
        boostBack = getRootView().findViewById(R.id.boost_back);
        boostLocation = getRootView().findViewById(R.id.boost_location);
        boostLocationName = getRootView().findViewById(R.id.boost_location_name);
        boostDelay = getRootView().findViewById(R.id.boost_delay);
        boostLoss = getRootView().findViewById(R.id.boost_loss);
        boostImprove = getRootView().findViewById(R.id.boost_improve);
        boostName = getRootView().findViewById(R.id.boost_name);
        boostIcon = getRootView().findViewById(R.id.boost_icon);
        boostIconMask = getRootView().findViewById(R.id.boost_icon_mask);
        boostCenterLight0 = getRootView().findViewById(R.id.boost_center_light0);
        boostCenterLight1 = getRootView().findViewById(R.id.boost_center_light1);
        boostCenterLight2 = getRootView().findViewById(R.id.boost_center_light2);
        boostPause = getRootView().findViewById(R.id.boost_pause);
        mBoostView = getRootView().findViewById(R.id.boostview);
        mBoostView.setVisibility(View.INVISIBLE);

        boostProgressBox = getRootView().findViewById(R.id.boost_progress_box);
        boostProgressTv = getRootView().findViewById(R.id.boost_progress_tv);
        boostStartBtn = getRootView().findViewById(R.id.boost_start_btn);

        viewModel = ViewModelFactory.getViewModel(fragment, BoosterDetailViewModel.class);
        // The host fragment must carry arguments with a "uniqueID" string; handleCommon and
        // handleIcon tolerate a null appInfo.
        uniqueID = fragment.getArguments().getString("uniqueID");
        appInfo = (IBoosterApp) viewModel.getAppByUniqueID(uniqueID);

        // 保存 center light 的和初始值的透明度，否者在动画里，透明度都改了，后面如果启动新动画就用不了
        light0Alpha = boostCenterLight0.getAlpha();
        light1Alpha = boostCenterLight1.getAlpha();
        light2Alpha = boostCenterLight2.getAlpha();

        // Three entry states: no current boost app resets the UI, runs the progress and starts the
        // VPN; a running boost shows the running layout at once; a boost set up but not yet
        // running freezes the connecting layout and waits for the VPN callback.
        if (viewModel.getCurrentBoosterApp() == null) {
            handleReset();
            handleNumAnim();
            startVPN();
        } else {
            // 点开就在加速了，只刷新数据，不用做别的
            if (viewModel.isBoostRunning()) {
                boosterRunning = true;
                handleNormal();
            } else {
                // 点开就在准备加速了，显示连接中状态
                boosterRunning = false;
                handleNormal();
                boostStartBtn.setClickable(false);
                boostProgressBox.setVisibility(View.VISIBLE);
                boostPause.setVisibility(View.INVISIBLE);
                // Matches the progress animation, which stops at 99 while the engine has not
                // confirmed success.
                boostProgressTv.setText("99");
                boostStartBtn.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.boost_start_btn_connecting));
                boostStartBtn.setText(R.string.booster_connecting);
                boostStartBtn.setTextColor(0xFF444444);
            }
        }

        // Web-open requests from the view model are routed to switchToWeb.
        viewModel.openWebEvent().observe(fragment, new Event.EventObserver<>(new Observer<String>() {
            @Override
            public void onChanged(@Nullable String url) {
                switchToWeb(url);
            }
        }));
        // UI changes below are posted to the UI thread rather than run inside the callback.
        viewModel.setVPNStateCallback(new Callback<BoosterEvent>() {
            @Override
            public void onResult(BoosterEvent result) {
                if (fragment == null || fragment.getActivity() == null) {
                    return;
                }
                // A stop only ends polling, and it returns before the timeout is touched.
                if (result == BoosterEvent.BOOSTER_STOP_OK) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopFetchData();
                        }
                    });
                    return;
                }
                // Every result other than a stop cancels the pending 15-second timeout, including
                // results matched by neither branch below.
                mHandler.removeCallbacks(mTimeOutRunnable);
                if (result == BoosterEvent.BOOSTER_START_OK) {
                    // Analytics: pkg and location fall back to empty strings when appInfo is null.
                    Map<String, String> map = new HashMap<>();
                    map.put("pkg", appInfo == null ? "" : appInfo.getPackageName());
                    map.put("location", appInfo == null ? "" : viewModel.getBoosterLocationName(appInfo));
                    map.put("status", "success");
                    BoosterUI.getDataStatAgent().reportEvent("booster_result", "", 1, map);
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set before the context check, so onPause will not stop the VPN even
                            // if the view is already gone.
                            boosterRunning = true;
                            if (fragment == null || fragment.getContext() == null) {
                                return;
                            }
                            // With boosterRunning true, handleNormal switches to the running
                            // layout and starts polling and the light pulse.
                            handleNormal();
                            showAntiDlg();
                            // startVPN disabled region selection; it is re-enabled once the boost
                            // is up.
                            boostLocation.setClickable(true);
                            boostLocation.setEnabled(true);
                            mBoostView.setVisibility(View.INVISIBLE);
                            ToastManager.showLong(fragment.getContext(), "加速成功");
                        }
                    });
                } else if (result == BoosterEvent.BOOSTER_START_FAIL) {
                    Map<String, String> map = new HashMap<>();
                    map.put("pkg", appInfo == null ? "" : appInfo.getPackageName());
                    map.put("location", appInfo == null ? "" : viewModel.getBoosterLocationName(appInfo));
                    map.put("status", "fail");
                    BoosterUI.getDataStatAgent().reportEvent("booster_result", "", 1, map);
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closes the screen and stops polling before the toast; the toast is
                            // skipped when no context remains.
                            viewModel.clearBoosterApp(); // 清掉正在加速的信息
                            if (fragment.getActivity() != null) {
                                fragment.getActivity().finish();
                            }
                            stopFetchData();
                            if (fragment == null || fragment.getContext() == null) {
                                return;
                            }
                            ToastManager.showLong(fragment.getContext(), "游戏加速失败，请稍后再试");
                        }
                    });
                }
            }
        });
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("######", "BoosterDetailLiteFragmentImpl.onCreate");
    }
    @Override
    public void onResume() {
        Log.d("######", "BoosterDetailLiteFragmentImpl.onResume");
    }
    @Override
    public void onPause() {
        Log.d("######", "BoosterDetailLiteFragmentImpl.onPause");
        // Leaving the screen cancels the start timeout so it cannot fire while paused.
        mHandler.removeCallbacks(mTimeOutRunnable);

        // A boost that is still connecting is given up on pause; a running boost keeps going in
        // the background.
        if(!boosterRunning){
            // 如果vpn被拉起时就暂停，例如在选地区的时候，这时就停掉vpn
            viewModel.stopVPN();
        }
    }
    @Override
    public void onDestroy() {
        Log.d("######", "BoosterDetailLiteFragmentImpl.onDestroy");
        // Teardown stops polling, cancels both stored animators, unsubscribes from VPN changes and
        // closes the page stat.
        stopFetchData();

        if (numAnimator != null) {
            numAnimator.cancel();
            numAnimator = null;
        }

        if (lightAnimator != null) {
            lightAnimator.cancel();
            lightAnimator = null;
        }

        if (mVPNChangeObservable != null) {
            BoosterCore.get().unSubscribeVPNChange(mVPNChangeObservable);
        }

        BoosterUI.getDataStatAgent().onPageEnd("booster_detail_page");
    }
    void handleReset() {
        // Puts the screen in the connecting state: stats and progress at 0, button disabled with
        // the connecting background, icon mask at 0.7, lights back to their layout alpha.
        handleCommon();
        handleIcon(); // 图标
        boostDelay.setText("0");
        boostImprove.setText("0");
        boostLoss.setText("0");
        boostProgressTv.setText("0"); // 进度
        boostStartBtn.setText(R.string.booster_connecting); // btn，应该是等待开始，游戏中
        boostStartBtn.setTextColor(0xFF444444);
        boostPause.setVisibility(View.INVISIBLE); // 关闭
        boostIconMask.setAlpha(0.7f);
        boostProgressBox.setVisibility(View.VISIBLE);
        boostStartBtn.setClickable(false);
        boostStartBtn.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.boost_start_btn_connecting));
        boostCenterLight0.setAlpha(light0Alpha);
        boostCenterLight1.setAlpha(light1Alpha);
        boostCenterLight2.setAlpha(light2Alpha);
        // On Android, cancelling a started ValueAnimator also fires onAnimationEnd, so this cancel
        // runs the handleNormal listener of numAnimator.
        if (numAnimator != null) {
            numAnimator.cancel();
        }
        if (lightAnimator != null) {
            lightAnimator.cancel();
        }
        boosterRunning = false;
    }
    void handleNormal() {
        // Name, region and icon are always refreshed; the running layout is applied only when
        // boosterRunning is true, so a progress end before success leaves the connecting layout in
        // place.
        handleCommon(); // 地区，名字
        handleIcon(); // 图标
        if (boosterRunning) { // 如果加速器实际上已经没在加速状态了，别的都不用刷新了
            boostIconMask.setAlpha(0.3f);
            handleBtnClick(); // 关闭，开始玩动作
            boostProgressBox.setVisibility(View.INVISIBLE);
            boostStartBtn.setText(R.string.booster_start); // btn，应该是等待开始，游戏中
            boostStartBtn.setTextColor(Color.WHITE);
            boostPause.setVisibility(View.VISIBLE); // 关闭
            boostStartBtn.setClickable(true);
            boostStartBtn.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.booster_start_game_btn_bg));
            // Starts the one-second stats loop and the endless light pulse; the counter is
            // cancelled since progress is hidden now.
            startFetchData();
            handleLightAnim();
            if (numAnimator != null) {
                numAnimator.cancel();
            }
        }
    }

    /**
     * Listeners are replaced on each call, so repeated calls still leave one listener per view.
     */
    void handleCommon() {
        if (appInfo == null) {
            boostLocationName.setText("");
            boostName.setText("");
        } else {
            boostLocationName.setText(viewModel.getBoosterLocationName(appInfo));
            boostName.setText(appInfo.getName());
        }
        boostBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                fragment.getActivity().finish();
            }
        });
        boostLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The region dialog opens only after the location list is delivered to this
                // observer.
                // Each call gives a new LiveData; the last one is kept to drop its observer.
                if (mLocations != null) {
                    mLocations.removeObservers(fragment);
                }
                mLocations = viewModel.getBoosterLocations();
                mLocations.observe(fragment, new Observer<List<BoosterLocationConfig.BoosterLocation>>() {
                    @Override
                    public void onChanged(@Nullable List<BoosterLocationConfig.BoosterLocation> locations) {
                        handleLocationChange(locations);
                    }
                });
            }
        });
        // 数据绑定
        boostDelay.setText("0");
        boostLoss.setText("0");
        boostImprove.setText("0");
    }

    /**
     * Logs a region-click stat, then shows the bottom region dialog with the delivered list; the
     * chosen entry goes to handleLocation.
     */
    private void handleLocationChange(final List<BoosterLocationConfig.BoosterLocation> locations) {
        Map<String, String> map = new HashMap<>();
        map.put("source", "booster_detail");
        BoosterUI.getDataStatAgent().reportEvent("booster_location_click", "", 1, map);
        BoosterLocationDialogManager.showBottomDialog(fragment.getActivity(), locations, appInfo, new BoosterLocationDialogManager.Callback() {
            @Override
            public void onResult(BoosterLocationConfig.BoosterLocation result) {
                handleLocation(result);
            }
        });
    }

    /**
     * Choosing the region already set does nothing; otherwise the choice is saved through the view
     * model, the label updated, and the boost rebuilt: UI reset, progress rerun, VPN stopped and
     * started again.
     */
    private void handleLocation(BoosterLocationConfig.BoosterLocation boosterLocation) {
        // Needs a non-null appInfo; the stored location is compared with the key of the chosen
        // entry.
        if (appInfo.getBoosterLocation().equals(boosterLocation.key)){
            return;
        }
        appInfo.setBoosterLocation(boosterLocation);
        viewModel.updateAppBoosterLocation(appInfo);
        boostLocationName.setText(viewModel.getBoosterLocationName(appInfo));
        handleReset();
        handleNumAnim();
        viewModel.stopVPN();
        startVPN();
    }

    /**
     * Removing before posting re-arms rather than stacks the timeout, leaving one pending run due
     * 15000 ms after the latest start.
     */
    void startVPN() {
        if (mTimeOutRunnable != null) {
            mHandler.removeCallbacks(mTimeOutRunnable);
            mHandler.postDelayed(mTimeOutRunnable, TIMEOUT);
        }
        // Region changes stay locked until the engine reports success; the boost view starts at
        // speed 0 and handleNumAnim raises it.
        boostLocation.setClickable(false);
        boostLocation.setEnabled(false);
        mBoostView.setVisibility(View.VISIBLE);
        mBoostView.setSpeed(0);
        viewModel.startVPN(appInfo);
    }

    void handleIcon() {
        // 这个切app的时候可能被删了
        if (appInfo == null) {
            return;
        }
        // 设置图标
        if (appInfo.getAppType().equals(AppType.H5App)) {
            // H5 apps load their icon holder through Glide only when it is non-empty; otherwise
            // the layout icon stays.
            if (!TextUtils.isEmpty(((H5App)appInfo).getIconHolder())) {
                Glide.with(fragment).load(((H5App)appInfo).getIconHolder()).into(boostIcon);
            }
        } else if (appInfo.getAppType().equals(AppType.InstalledApp)) {
            // Installed apps use the HD icon looked up by package name; a null result keeps the
            // current image.
            if (AppUtils.getHDIconFromPackageName(appInfo.getPackageName(), fragment.getContext()) !=
                    null) {
                boostIcon.setImageDrawable(AppUtils.getHDIconFromPackageName(appInfo.getPackageName(), fragment.getContext()));
            }
        }
    }

    /**
     * Counts 0 to 100 over 3000 ms and starts the light fade-in chain, whose stages also add up to
     * 500 + 700 + 1800 = 3000 ms.
     */
    void handleNumAnim() {
        if (numAnimator != null) {
            numAnimator.cancel();
            numAnimator = null;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(3000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // While the engine has not confirmed, the final frame shows 99, so 100 appears
                // only after success.
                if (animation.getAnimatedValue().toString().equals("100") && !boosterRunning) {
                    boostProgressTv.setText("99");
                } else {
                    boostProgressTv.setText(animation.getAnimatedValue().toString());
                }
                // Speed follows progress: 50 × 0.06 = 3.0 gives 3, 100 gives 6, and the int cast
                // truncates, so 16 × 0.06 = 0.96 gives 0.
                mBoostView.setSpeed((int)((Integer)(animation.getAnimatedValue()) * 0.06f));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached when the count finishes or is cancelled; handleNormal shows the running
                // layout only if success has arrived by then.
                handleNormal();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        numAnimator = valueAnimator;
        valueAnimator.start();
        handleCircleAnimate0();
    }

    /**
     * Fade-in in stages: all three lights drop to 0, then light0 rises over 500 ms, its end starts
     * light1 over 700 ms, whose end starts light2 over 1800 ms. The stage animators are local and
     * not kept in fields.
     */
    private void handleCircleAnimate0() {
        boostCenterLight0.setAlpha(0f);
        boostCenterLight1.setAlpha(0f);
        boostCenterLight2.setAlpha(0f);
        ValueAnimator valueAnimator0 = ValueAnimator.ofFloat(0, 1);
        valueAnimator0.setDuration(500);
        valueAnimator0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: layout alpha 0.8 at animated value 0.5 gives 0.4.
                boostCenterLight0.setAlpha(light0Alpha * (float)animation.getAnimatedValue());
            }
        });
        valueAnimator0.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                handleCircleAnimate1();
            }

            @Override public void onAnimationCancel(Animator animation) { }

            @Override public void onAnimationRepeat(Animator animation) { }
        });
        valueAnimator0.start();
    }

    private void handleCircleAnimate1() {
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0, 1);
        valueAnimator1.setDuration(700);
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boostCenterLight1.setAlpha(light1Alpha * (float)animation.getAnimatedValue());
            }
        });
        valueAnimator1.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                handleCircleAnimate2();
            }
            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
        });
        valueAnimator1.start();
    }

    /**
     * Last stage of the chain; its listener does nothing, so no further step follows.
     */
    private void handleCircleAnimate2() {
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0, 1);
        valueAnimator2.setDuration(1800);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boostCenterLight2.setAlpha(light2Alpha * (float)animation.getAnimatedValue());
            }
        });
        valueAnimator2.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) { }
            @Override public void onAnimationEnd(Animator animation) { }
            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
        });
        valueAnimator2.start();
    }

    /**
     * Pulses from 1 to 0.3 and back, 1500 ms each way, repeating until cancelled by handleReset, a
     * rerun or onDestroy. With a layout alpha of 0.8, a light swings between 0.8 and 0.24.
     */
    void handleLightAnim() {
        if (lightAnimator != null) {
            lightAnimator.cancel();
            lightAnimator = null;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0.3f);
        valueAnimator.setDuration(1500);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float)animation.getAnimatedValue();
                boostCenterLight0.setAlpha(light0Alpha * alpha);
                boostCenterLight1.setAlpha(light1Alpha * alpha);
                boostCenterLight2.setAlpha(light2Alpha * alpha);
            }
        });
        lightAnimator = valueAnimator;
        lightAnimator.start();
    }

    /**
     * Returns to the list by finishing the host activity.
     */
    void switchToList() {
        fragment.getActivity().finish();
    }

    /**
     * Opens the web UI through BoosterUI, with the url under the "url" bundle key.
     */
    void switchToWeb(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        BoosterUI.switchUI(BoosterUI.UI.UI_BOOSTER_WEB, bundle);
    }
    /**
     * Set up once the boost runs: the start button opens H5 apps through the view model by key and
     * launches installed apps by package name; other app types do nothing. The pause button asks
     * for confirmation first.
     */
    void handleBtnClick() {
        boostStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // appInfo must be non-null by the time the button is clicked.
                if (appInfo.getAppType().equals(AppType.H5App)) {
                    viewModel.openWeb(appInfo.getKey());
                } else if (appInfo.getAppType().equals(AppType.InstalledApp)) {
                    AppUtils.openApp(fragment.getContext(), appInfo.getPackageName());
                }
            }
        });
        boostPause.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showDlg();
            }
        });
    }
    /**
     * Only the confirm button acts: it finishes the screen and stops both the VPN and polling.
     * Cancel and dismiss do nothing, so the boost keeps running.
     */
    void showDlg() {
        AlertDialogManager.showStopBoostWarningDialog(fragment.getContext(), new DialogInterface
                .OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                fragment.getActivity().finish();
                viewModel.stopVPN();
                switchToList();
                stopFetchData();
            }
        }, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {

            }
        }, new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Posts one immediate run; handleFetchData then reposts itself every 1000 ms, which forms the
     * polling loop.
     */
    void startFetchData() {
        if (mFetchDataRunnable == null) {
            return;
        }
        handler.post(mFetchDataRunnable);
    }

    /**
     * Removing the pending run ends the loop, since only a run reposts the next one.
     */
    void stopFetchData() {
        if (mFetchDataRunnable != null) {
            handler.removeCallbacks(mFetchDataRunnable);
        }
    }

    /**
     * One poll: reads latency and loss from the engine and derives an improvement percent against
     * a baseline of 150 ms for location key "US" and 50 ms for any other key.
     */
    protected void handleFetchData() {
        BoosterInfo info = BoosterCore.get().fetchBoosterInfo();
        boostDelay.setText(String.format("%s", info.latency));
        boostLoss.setText(String.format("%s", info.loss));
        int averageDelay = 0;
        if(appInfo != null && viewModel.getBoosterLocationKey(appInfo).equals("US")){
            averageDelay = 150;
        }else{
            averageDelay = 50;
        }
        // Latency 0 shows 0; latency at or below the baseline shows 100; above it, percent = (1 −
        // (latency − baseline) / baseline) × 100, with a floor of 10. With baseline 50, latency 70
        // gives 60 and latency 120 gives −40, which ends as 10; with the US baseline 150, latency
        // 200 gives 66.7, shown as 67.
        if (info.latency != 0) {
            if (info.latency <= averageDelay) {
                boostImprove.setText("100");
            } else {
                float improveData = 1.0f * (1 - ((int) info.latency - averageDelay) * 1.0f / averageDelay) * 100;
                // The 10 floor that follows overrides this 0 floor, so the lowest value shown is
                // 10.
                if (improveData < 0) {
                    improveData = 0;
                }
                if (improveData < 10) {
                    improveData = 10;
                }
                boostImprove.setText("" + Math.round(improveData));
            }
        } else {
            boostImprove.setText("0");
        }
        // Reposting after the work keeps one run per second; stopFetchData between runs ends the
        // loop.
        if (mFetchDataRunnable != null) {
            handler.postDelayed(mFetchDataRunnable, 1000);
        }
    }
    /**
     * Holds this object weakly; once it is collected, a run does nothing and posts nothing, which
     * ends the loop.
     */
    class FetchDataRunnable implements Runnable {
        private WeakReference<BoosterDetailLiteFragmentImpl> mRef;
        public FetchDataRunnable(BoosterDetailLiteFragmentImpl activity) {
            mRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mRef.get() == null) {
                return;
            }
            mRef.get().handleFetchData();
        }
    }

    /**
     * Shows the anti-kill dialog on each successful start unless the "promote" flag in the
     * "antikill" preferences is stored as false; the flag defaults to true.
     */
    void showAntiDlg() {
        Context context = fragment.getContext();
        String key = "promote";
        boolean flag = context.getApplicationContext().getSharedPreferences("antikill", Context.MODE_PRIVATE).getBoolean(key, true);
        if (flag) {
            DialogManager.showAntiKilledDialog(context);
        }
    }

    /**
     * Static, with a weak reference, so a pending timeout does not keep this object alive for 15
     * seconds.
     */
    private static class TimeOutRunnable implements Runnable {
        private WeakReference<BoosterDetailLiteFragmentImpl> mWeakReference;
        public TimeOutRunnable(WeakReference<BoosterDetailLiteFragmentImpl>weakReference) {
            mWeakReference = weakReference;
        }

        @Override
        public void run() {
            // Acts only if the engine is still not running at the deadline: onPause stops the VPN
            // when boosterRunning is false, the activity finishes and a failure toast appears.
            if(!BoosterCore.get().isBoosterRunning()){// 超时未拉起
                if (mWeakReference.get() != null) {
                    mWeakReference.get().onPause();
                    mWeakReference.get().fragment.getActivity().finish();
                    Toast.makeText(mWeakReference.get().fragment.getContext(), "游戏加速失败，请稍后再试", Toast
                            .LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Every notification, whatever its string, sends a back press to the host activity; the weak
     * reference and null checks skip it once the screen is gone.
     */
    private static class ObservableVPNChange implements Callback<String> {
        private WeakReference<BoosterDetailLiteFragmentImpl> mWeakReference;

        public ObservableVPNChange(WeakReference<BoosterDetailLiteFragmentImpl> ref) {
            mWeakReference = ref;
        }

        @Override
        public void onResult(String result) {
            BoosterDetailLiteFragmentImpl imlp = mWeakReference.get();
            if (imlp == null || imlp.fragment == null || imlp.fragment.getActivity() == null) {
                return;
            }
            imlp.fragment.getActivity().onBackPressed();
        }
    }
}
