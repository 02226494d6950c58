/*
 * Shows the signed-in account's VIP state. onCreate registers a receiver for
 * VipMemberManager.ACTION_ACCOUNT_UPDATE, paints from the manager's current data and then starts a
 * fresh query; each update broadcast repaints the page. The buy button starts a cashier payment
 * for PRODUCT_VIP with the account's token, and a successful payment starts another query. The
 * receiver is dropped in onDestroy.
 */
package com.baidu.yunapp.wk.module.passport.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.pay.NuomiPay;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.helper.ReceiverUtils;
import com.daldato.optimizer.ui.DxTitleBar;

import lib.core.ui.titlebar.listener.BackStackListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The VIP centre of the signed-in account: its app account, its membership, and buying a
 * membership through the cashier. The membership is queried anew when the page opens and after a
 * payment.
 */
public class VipCenterActivity extends BaseActivity implements BackStackListener, View.OnClickListener {

    /**
     * Product id sent to the cashier for the membership being bought.
     */
    private static final String PRODUCT_VIP = "vip";

    private TextView mUser;
    private TextView mState;
    private Button mBuy;

    /**
     * Repaints on every account update; the finishing check keeps it off the views of a closing
     * page.
     */
    private final BroadcastReceiver mAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                updateMember();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);

        DxTitleBar titleBar = (DxTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.vip_center_title);
        titleBar.setBackListener(this);
        titleBar.setTitleGravity(Gravity.CENTER);
        titleBar.setBackIcon(R.drawable.ic_back);

        mUser = (TextView) findViewById(R.id.vip_center_user);
        mState = (TextView) findViewById(R.id.vip_center_state);
        ((TextView) findViewById(R.id.vip_center_tip)).setText(VipHelper.getVipTip(this));
        mBuy = (Button) findViewById(R.id.vip_center_buy);
        mBuy.setOnClickListener(this);

        // Registered before the query below starts, so an update sent in answer to it is not
        // missed.
        ReceiverUtils.registerReceiver(this, mAccountReceiver,
                new IntentFilter(VipMemberManager.ACTION_ACCOUNT_UPDATE));
        // Paints what the manager already holds, so the page is filled while the query runs.
        updateMember();
        VipMemberManager.getInstance(this).queryVipMemberInfoAsync();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mAccountReceiver);
        super.onDestroy();
    }

    private void updateMember() {
        VipMemberManager manager = VipMemberManager.getInstance(this);
        String userName = manager.getDisplayYbbUserName();
        // An empty user name leaves the line blank instead of formatting the string with nothing
        // in it.
        mUser.setText(TextUtils.isEmpty(userName) ? "" : getString(R.string.vip_center_user, userName));
        VipMemberInfo info = manager.getVipMemberInfo();
        // A valid membership shows its end day, e.g. an expireTime in ms rendered as "yyyy-MM-dd",
        // and the button offers renewal; no info or an invalid one shows the no-membership text
        // and the buy label.
        if (info != null && info.isVipValid()) {
            String end = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(info.expireTime));
            mState.setText(getString(R.string.vip_center_state_member, end));
            mBuy.setText(R.string.vip_center_renew);
        } else {
            mState.setText(R.string.vip_center_state_none);
            mBuy.setText(R.string.vip_center_buy);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBuy) {
            // Pays with the account's app token; on success it toasts and queries the membership
            // again, while a failure only toasts a fixed text and ignores the message given.
            NuomiPay.pay(this, VipMemberManager.getInstance(this).getYbbToken(), PRODUCT_VIP,
                    new NuomiPay.PayListener() {
                        @Override
                        public void onPaid() {
                            ToastUtils.toast(VipCenterActivity.this, R.string.vip_center_paid, Toast.LENGTH_SHORT);
                            VipMemberManager.getInstance(VipCenterActivity.this).queryVipMemberInfoAsync();
                        }

                        @Override
                        public void onUnpaid(String message) {
                            ToastUtils.toast(VipCenterActivity.this, R.string.vip_center_unpaid, Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    /**
     * The title bar's back arrow acts like the system back key.
     */
    @Override
    public void onBackStack() {
        onBackPressed();
    }
}
