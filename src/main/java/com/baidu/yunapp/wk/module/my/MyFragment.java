/*
 * Builds the "my" tab screen, which holds an account header, a VIP banner, configurable menu rows,
 * a history group and an ad slot. onCreateView inflates the layout and calls initView, which binds
 * the views, registers a receiver for account and portrait broadcasts, starts an async VIP query
 * and applies remote row settings. onResume and the receiver refresh the header through
 * updateUserInfo, which ends by refreshing the banner. Row visibility and titles come from the
 * JSON returned by NetConfig.fetch, and review mode hides a fixed set of rows and the banner.
 * Game-data changes, listened for only between onResume and onPause, rehide the history group.
 */
package com.baidu.yunapp.wk.module.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.daldato.optimizer.helper.ReceiverUtils;
import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.common.base.AppConfigMgr;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.fragment.WKFragment;
import com.baidu.yunapp.wk.home.AppReviewHelper;
import com.baidu.yunapp.wk.module.ad.CsjConfig;
import com.baidu.yunapp.wk.module.feedback.UfoManager;
import com.baidu.yunapp.wk.module.game.ClearCacheActivity;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.fragment.item.ClearCacheItem;
import com.baidu.yunapp.wk.module.game.group.GroupView;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;
import com.baidu.yunapp.wk.module.passport.vip.VipHelper;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberInfo;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberManager;
import com.baidu.yunapp.wk.module.share.ShareDialog;
import com.baidu.yunapp.wk.module.share.ShareMsg;
import com.baidu.yunapp.wk.module.update.AppUpdate;
import com.baidu.yunapp.wk.home.WebActivity;
import com.baidu.yunapp.wk.net.NetConfig;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.ui.CommonDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class MyFragment extends WKFragment
        implements View.OnClickListener, WKGameManager.DataChangeListener {

    public BroadcastReceiver mRefreshPortraitReceiver = new BroadcastReceiver() {
        // Skips the refresh once the host activity is gone or finishing, since updateUserInfo
        // writes to its views; otherwise the refresh is handed to the UI thread.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == mActivity || mActivity.isFinishing()) {
                return;
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUserInfo();
                }
            });
        }
    };

    public ImageView mNewVersionImg;
    public GroupView mHistory;
    public RelativeLayout mHelpView;
    public RelativeLayout mSettingsView;
    public RelativeLayout mUpdateView;
    public RelativeLayout mContactView;
    public RelativeLayout mShareView;
    public RelativeLayout mWxGroupView;
    public TextView mShareTitle;
    public TextView mContactTitle;
    public TextView mWxGroupTitle;
    /**
     * Read once in initView; when true, setItemEnable hides the keys in mItemsBannedReviewMode and
     * updateVipBanner hides the banner.
     */
    public boolean mIsReviewMode;
    public FrameLayout adRoot;

    public TextView mUserName;
    public TextView mUserId;
    public ImageView mUserIcon;
    public Button mLoginButton;
    public TextView mUserNameSummary;
    public BDPassportPubApi mAccountApi;
    public Button mOpenWx;
    public RelativeLayout mRlClear;

    // Vip banner //
    public RelativeLayout mVipBanner;
    public ImageView mVipMemberIcon;
    public TextView mVipBannerTitle;
    public TextView mVipBannerSubtitle;
    public TextView mVipBannerContent;
    /**
     * Row keys that setItemEnable hides in review mode whatever the remote config says; "share"
     * and "setting" are not listed, so only config controls them.
     */
    public static Set<String> mItemsBannedReviewMode = new HashSet<>();

    static {
        Collections.addAll(mItemsBannedReviewMode,
                "help",
                "update",
                "contact",
                "wxgroup");
    }

    /**
     * Review mode is checked first, so a banned key stays hidden even if config enables it.
     * Otherwise the key is built as "my_item_<key>_enabled" (for "wxgroup" that is
     * my_item_wxgroup_enabled), and optBoolean falls back to def when the key is absent.
     */
    private void setItemEnable(View view, JSONObject settings, String itemKey, boolean def) {
        if (mIsReviewMode && mItemsBannedReviewMode.contains(itemKey)) {
            view.setVisibility(View.GONE);
        } else {
            boolean enabled = settings.optBoolean(String.format("my_item_%s_%s", itemKey, "enabled"), def);
            view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads "my_item_<key>_name"; a missing key and an empty configured string both fall back to
     * the resource string def, so a row never shows a blank title.
     */
    private void setItemNameKey(TextView text, JSONObject settings, String itemKey, int def) {
        String title = settings.optString(String.format("my_item_%s_%s", itemKey, "name"), getString(def));
        if (TextUtils.isEmpty(title)) {
            title = getString(def);
        }
        text.setText(title);
    }

    /**
     * Only share, contact and wxgroup take remote titles; wxgroup is the only row hidden unless
     * config enables it, while the others show unless config disables them.
     */
    private void updateItems() {
        JSONObject settings = NetConfig.fetch(mActivity);
        //help
        setItemEnable(mHelpView, settings, "help", true);
        //share
        setItemNameKey(mShareTitle, settings, "share", R.string.myitem_share);
        setItemEnable(mShareView, settings, "share", true);
        //setting
        setItemEnable(mSettingsView, settings, "setting", true);
        //update
        setItemEnable(mUpdateView, settings, "update", true);
        //contact
        setItemNameKey(mContactTitle, settings, "contact", R.string.myitem_contact);
        setItemEnable(mContactView, settings, "contact", true);
        //wxgroup
        setItemNameKey(mWxGroupTitle, settings, "wxgroup", R.string.myitem_wxgroup);
        setItemEnable(mWxGroupView, settings, "wxgroup", false);
    }

    /**
     * Config key "my_wx_url" overrides the built-in page opened by the open-wx button.
     */
    private String getWxGroupUrl() {
        return NetConfig.fetch(getActivity()).optString("my_wx_url",
                "https://static-host.example/app/gzh.html");
    }

    /**
     * Must run after mMainView is inflated, because every findViewById and
     * GroupView.createGroupView read from it; mIsReviewMode is set first so updateVipBanner and
     * updateItems at the end already see it.
     */
    private void initView() {
        mIsReviewMode = AppReviewHelper.isReviewMode(mActivity);
        mHelpView = findViewById(R.id.help);
        mShareView = findViewById(R.id.share);
        mSettingsView = findViewById(R.id.settings);
        mUpdateView = findViewById(R.id.update);
        mContactView = findViewById(R.id.contact);
        mWxGroupView = findViewById(R.id.wx_group);
        mRlClear = findViewById(R.id.mRlClear);
        mShareTitle = findViewById(R.id.share_title);
        mContactTitle = findViewById(R.id.contact_title);
        mWxGroupTitle = findViewById(R.id.wx_group_title);
        mOpenWx = findViewById(R.id.openwx);
        mUserName = findViewById(R.id.user_name);
        mUserId = findViewById(R.id.user_id);
        mUserIcon = findViewById(R.id.user_icon);
        mLoginButton = findViewById(R.id.login);
        mUserNameSummary = findViewById(R.id.user_name_summary);
        mHistory = GroupView.createGroupView(mMainView, 0);
        mNewVersionImg = findViewById(R.id.new_version_flag);

        // vip item //
        mVipBanner = findViewById(R.id.vip_banner);
        mVipMemberIcon = findViewById(R.id.vip_member_icon);
        mVipBannerTitle = findViewById(R.id.banner_title);
        mVipBannerSubtitle = findViewById(R.id.banner_subtitle);
        mVipBannerContent = findViewById(R.id.banner_content);

        // The ad container id comes from another package's R class, not this module's.
        adRoot = findViewById(com.baidu.yunapp.R.id.ad_root);

        mVipBanner.setOnClickListener(this);

        mHelpView.setOnClickListener(this);
        mUpdateView.setOnClickListener(this);
        mSettingsView.setOnClickListener(this);
        mContactView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mOpenWx.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mRlClear.setOnClickListener(this);

        mHistory.initGroupView();

        mAccountApi = BDPassportPubApi.getInstance(mActivity);

        // All five actions lead to the same header refresh in mRefreshPortraitReceiver, covering
        // portrait changes, login success or failure, logout and account updates.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.yunapp.action.REFRESH_USER_PORTRAIT");
        filter.addAction("com.baidu.yunapp.broadcast.bdpassport.login.failed");
        filter.addAction("com.baidu.yunapp.broadcast.bdpassport.logout");
        filter.addAction("com.baidu.yunapp.broadcast.bdpassport.login.success");
        filter.addAction("com.baidu.yunapp.action.ACCOUNT_UPDATE");
        ReceiverUtils.registerReceiver(mActivity, mRefreshPortraitReceiver, filter);

        // The query is async, so the updateVipBanner call right after uses whatever VIP info is
        // cached now, and null counts as non-VIP; the header and banner are rebuilt again in
        // onResume and on each broadcast.
        VipMemberManager.getInstance(mActivity).queryVipMemberInfoAsync();
        updateVipBanner();
        updateItems();
    }

    /**
     * The VIP icon is hidden first and shown only for a logged-in session. With a session, the
     * name, portrait (the placeholder shows while loading) and logout label are set, and the
     * summary follows the VIP info: null gives the normal-member tip, valid VIP gives the VIP tip,
     * and anything else gives a blank summary. Without a session every header field is reset to
     * its logged-out default.
     */
    private void updateUserInfo() {
        ClearCacheItem.INSTANCE.cacheItem(mRlClear);
        SapiAccount account = mAccountApi.getSession();
        mVipMemberIcon.setVisibility(View.GONE);
        if (mAccountApi.isLogin() && account != null) {
            if (account != null) {
                mVipMemberIcon.setVisibility(View.VISIBLE);
                mUserName.setText(account.displayname);
                Glide.with(mUserIcon)
                        .load(mAccountApi.getUserPortraitUrl(account))
                        .placeholder(R.drawable.default_user_icon)
                        .into(mUserIcon);

                mLoginButton.setText(R.string.myitem_logout);

                VipMemberInfo vipMemberInfo = VipMemberManager.getInstance(mActivity).getVipMemberInfo();
                if (vipMemberInfo == null) {
                    mUserNameSummary.setText(R.string.myitem_member_normal_tips);
                    mVipMemberIcon.setImageResource(R.drawable.ic_non_vip);
                } else if (vipMemberInfo.isVipValid()) {
                    mUserNameSummary.setText(R.string.myitem_membervip_tips);
                    mVipMemberIcon.setImageResource(R.drawable.ic_vip);
                } else {
                    mVipMemberIcon.setImageResource(R.drawable.ic_non_vip);
                    mUserNameSummary.setText("");
                }

                // The ID line is cleared when this name is empty so that an earlier account's ID
                // is not left on screen.
                String displayYbbUserName = VipMemberManager.getInstance(mActivity).getDisplayYbbUserName();
                if (!TextUtils.isEmpty(displayYbbUserName)) {
                    mUserId.setText("帐号ID: " + displayYbbUserName);
                } else {
                    mUserId.setText("");
                }
            }
        } else {
            mUserName.setText(R.string.myitem_unlogin);
            mLoginButton.setText(R.string.myitem_login);
            mUserId.setText("");
            mUserNameSummary.setText(R.string.myitem_login_tips);
            mUserIcon.setImageResource(R.drawable.default_user_icon);
        }

        // Called last so the banner reflects the same VIP state the header just used.
        updateVipBanner();
    }

    /**
     * The banner text is asked for with true only when the info is non-null and valid; element 0
     * fills the title and element 1 fills the content, and the subtitle view is left untouched.
     */
    private void updateVipBanner() {
        mVipBanner.setVisibility(mIsReviewMode ? View.GONE : View.VISIBLE);

        VipMemberInfo vipMemberInfo = VipMemberManager.getInstance(mActivity).getVipMemberInfo();
        CharSequence[] vipBannerText = VipHelper.getVipBannerText(vipMemberInfo == null ? false : vipMemberInfo.isVipValid());
        mVipBannerTitle.setText(vipBannerText[0]);
        mVipBannerContent.setText(vipBannerText[1]);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_my, container, false);
        initView();
        return mMainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initView, which runs once per created view.
        if (mRefreshPortraitReceiver != null) {
            mActivity.unregisterReceiver(mRefreshPortraitReceiver);
        }
    }

    @Override
    public void onPause() {
        // The listener exists only while resumed, so onDataChange is not called for changes during
        // pause; onResume re-registers it and calls updateData to catch up.
        WKGameManager.getInstance(mActivity).unregisterDataChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        WKGameManager.getInstance(mActivity).registerDataChangeListener(this);

        // Each resume refreshes the history group and the header, which picks up login or VIP
        // changes made on other screens.
        updateData();
        updateUserInfo();
    }

    /**
     * Dispatches by identity against the fields bound in initView; a view matching none of them
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (mHelpView == v) {
            UfoManager.startHelpAndFeedback(getContext());
            MtjStatsHelper.reportEvent("my_help");
        } else if (mSettingsView == v) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (mUpdateView == v) {
            // The toast gives immediate feedback because the check itself runs asynchronously.
            ToastUtils.toast(getContext(), R.string.appupdate_check_update_toast, Toast.LENGTH_SHORT);
            AppUpdate.checkUpdateAsync(getActivity(), true);
        } else if (mContactView == v) {
            startActivity(new Intent(getActivity(), ContactActivity.class));
            MtjStatsHelper.reportEvent("my_contact");
        } else if (mShareView == v) {
            new ShareDialog(mActivity)
                    .init(new ShareMsg("http://share-app.example/share.html",
                            getString(R.string.app_name),
                            getString(R.string.myitem_share_msg),
                            R.drawable.ic_launcher_share), false)
                    .from("my")
                    .showShareDialog();
            MtjStatsHelper.reportEvent("my_wx");
        } else if (mOpenWx == v) {
            WebActivity.start(mActivity, getWxGroupUrl(), getString(R.string.myitem_wxgroup));
            // 设置公众号提示已显示
            AppConfigMgr.setShowGzhTips(mActivity, true);
            MtjStatsHelper.reportEvent("my_wx_group");
        } else if (mVipBanner == v) {
            VipHelper.launchVip(mActivity, "my");
            MtjStatsHelper.reportEvent("vip_banner");
        } else if (mLoginButton == v) {
            // Logging out needs confirmation, and no view is changed in this handler; the header
            // only changes when updateUserInfo runs again through the receiver or onResume.
            if (mAccountApi.isLogin()) {
                CommonDialog confirmDlg = new CommonDialog(mActivity);
                confirmDlg.setTitle(R.string.myitem_logout_dialog_title);
                confirmDlg.setMessage(R.string.myitem_logout_dialog_msg);
                confirmDlg.setOkBtn(R.string.dx_common_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAccountApi.logout();
                        MtjStatsHelper.reportEvent("account_quit");
                    }
                });
                confirmDlg.setCancelBtn(R.string.dx_common_cancel, null);
                confirmDlg.show();
            } else {
                mAccountApi.login(mActivity, "my");
            }
        } else if (mRlClear == v) {
            startActivity(new Intent(getActivity(), ClearCacheActivity.class));
        }
    }

    /**
     * Only types 4 and 1 trigger a refresh; the work is deferred through AppContextProvider.post
     * rather than run inside the caller's notification.
     */
    @Override
    public void onDataChange(int type) {
        if (type == 4 || type == 1) {
            AppContextProvider.post(new Runnable() {
                @Override
                public void run() {
                    updateData();
                }
            });
        }
    }

    private void updateData() {
        // A deferred post can arrive after the fragment is detached or the activity is finishing,
        // and then nothing is touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        mHistory.hideGroup();
    }

    /**
     * The update check runs as a DxOptThreadPool task, and its result is applied to the
     * new-version flag on the UI thread only if the activity is still alive. The page position is
     * then read from the "mFragmentPageTag" argument and passed with the slot name to load a
     * cached banner ad into adRoot.
     */
    @Override
    public void onShow() {
        super.onShow();
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                final boolean hasUpdate = AppUpdate.hasUpdate(getActivity());
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNewVersionImg.setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        int position = getArguments().getInt("mFragmentPageTag");
        CsjConfig.INSTANCE.loadCacheAd(adRoot, "banner_ad_tab_bottom", position, 0);
        MtjStatsHelper.reportEvent("pl_home_my");
    }
}
