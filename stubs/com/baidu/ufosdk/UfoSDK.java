// Stand-in for the feedback/FAQ SDK (com.baidu.ufosdk, not served on Maven Central). It keeps the
// settings it is given, and its intents open UfoFeedbackActivity, a plain screen saying that help
// and feedback are not available in this build; nothing is sent anywhere.
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

public final class UfoSDK {

    public static final String EXTRA_CHANNEL_ID = "ufo.channel_id";

    private static Context sContext;
    private static String sCuid;
    private static int sListBgColor;
    private static int sListDividerColor;
    private static int sSentBtnTextColor;
    private static int sFaceBottomEntrance;

    private UfoSDK() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setBaiduCuid(String cuid) {
        sCuid = cuid;
    }

    public static void setListBgColor(int color) {
        sListBgColor = color;
    }

    public static void setListDividerColor(int color) {
        sListDividerColor = color;
    }

    public static void setSentBtnTextColor(int color) {
        sSentBtnTextColor = color;
    }

    public static void setFaceBottomEntrance(int entrance) {
        sFaceBottomEntrance = entrance;
    }

    public static Intent getFeedbackManualIntent(Context context, int channelId) {
        return new Intent(context, UfoFeedbackActivity.class).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static Intent getStartFaqIntent(Context context, int channelId, int from) {
        return new Intent(context, UfoFeedbackActivity.class).putExtra(EXTRA_CHANNEL_ID, channelId);
    }
}
