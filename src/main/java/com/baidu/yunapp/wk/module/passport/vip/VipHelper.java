package com.baidu.yunapp.wk.module.passport.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;

import core.common.utils.app.AppContextProvider;

/**
 * VIP entry points: the VIP centre and the VIP texts of the pages.
 */
public final class VipHelper {
    private static final String TAG = "VipHelper";

    private VipHelper() {
    }

    /**
     * Opens the VIP centre for the signed-in account (from = the place that asked). Without a
     * signed-in account the sign-in page is opened instead and false is returned.
     */
    public static boolean launchVip(Context context, String from) {
        BDPassportPubApi passport = BDPassportPubApi.getInstance(context);
        if (!passport.isLogin()) {
            passport.login(context, from);
            return false;
        }
        LogHelper.d(TAG, "launchVip(%s)", from);
        Intent intent = new Intent(context, VipCenterActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Title and text of the VIP banner: the member's when isVip, the offer otherwise.
     */
    public static CharSequence[] getVipBannerText(boolean isVip) {
        Context context = AppContextProvider.getAppContext();
        if (isVip) {
            return new CharSequence[]{context.getText(R.string.vip_banner_title_vip),
                    context.getText(R.string.vip_banner_content_vip)};
        }
        return new CharSequence[]{context.getText(R.string.vip_banner_title_normal),
                context.getText(R.string.vip_banner_content_normal)};
    }

    /**
     * The tip shown beside the VIP buy button.
     */
    public static String getVipTip(Context context) {
        return context.getString(R.string.vip_buy_tip);
    }
}
