/*
 * Builds the extras PlayActivity reads (pad, control nodes, user ID and session ID) and starts the
 * activity under Robolectric. It idles the main looper so that posted startup work has run before
 * a test looks.
 */
package com.brivitor.sdk.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivitor.sdk.basic.bean.ControlBean;
import com.brivitor.sdk.basic.bean.PadBean;
import com.brivitor.sdk.device.activity.PlayActivity;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the play screen on a phone, as BriviTorSdk.launch opens it.
 */
public final class PlayScreens {

    private PlayScreens() {
    }

    /**
     * Gson fills PadBean straight from JSON, and only mountStatus varies: the tests use 2 for a
     * mounted phone and 1 for one that is not.
     */
    public static PadBean pad(int mountStatus) {
        return new Gson().fromJson("{\"padCode\":\"VM0100042\",\"padGrade\":\"G5\",\"mountStatus\":" + mountStatus
                + ",\"controlProtocol\":\"2.0\",\"idcCode\":\"IDC-A\",\"idcDomainName\":\"idc-a.example\"}", PadBean.class);
    }

    /** Two control nodes. */
    public static ControlBean control() {
        // Both nodes share an address and differ by port, which gives the connection tests a first
        // index 0 and a last index 1.
        return new Gson().fromJson("{\"controlInfoList\":[{\"controlIp\":\"127.0.0.1\",\"controlPort\":9001},"
                + "{\"controlIp\":\"127.0.0.1\",\"controlPort\":9002}]}", ControlBean.class);
    }

    /**
     * pad may be null, which is how the missing-pad case is built.
     */
    public static Intent intent(PadBean pad, int userId) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra(PlayActivity.PAD_TAG, pad)
                .putExtra(PlayActivity.PAD_CONTRIL_BEAN_TAG, control())
                .putExtra(PlayActivity.USER_ID, userId)
                .putExtra(PlayActivity.SESSION_ID, "session-42");
    }

    public static PlayActivity start(Intent intent) {
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static PlayActivity start() {
        return start(intent(pad(2), 42));
    }
}
