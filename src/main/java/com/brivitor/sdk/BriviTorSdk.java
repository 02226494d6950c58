/*
 * Entry points of the SDK: init must run first to set up app-wide helpers and the network manager
 * against the configured server. launch checks the passport session and asks for sign-in when
 * there is none; otherwise it fetches the user's cloud phone on a worker thread. The parsed JSON,
 * or null on an HTTP, I/O or parse failure, is posted back to the main thread. There play either
 * shows a toast or stores the user id and starts PlayActivity with the pad, control settings, user
 * id and session id.
 */
package com.brivitor.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.SapiAccount;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;
import com.brivitor.sdk.base.utils.LogHelper;
import com.brivitor.sdk.base.utils.ResponseHelper;
import com.brivitor.sdk.basic.RFSdkConfig;
import com.brivitor.sdk.basic.bean.ControlBean;
import com.brivitor.sdk.basic.bean.PadBean;
import com.brivitor.sdk.basic.data.sp.SharedPrefsHelper;
import com.brivitor.sdk.basic.helper.AppInitHelper;
import com.brivitor.sdk.device.activity.PlayActivity;
import com.brivitor.sdk.libnetwork.NetworkManager;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The cloud-phone SDK's entry: init at the app's start, launch to play the user's cloud phone.
 */
public final class BriviTorSdk {

    /** The user's cloud phone at the SDK's server: GET, query uid, header bduss. */
    public static final String PATH_USER_PAD = "brivitor/user/pad";

    /**
     * One shared client, so every launch reuses its connection pool and threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private BriviTorSdk() {
    }

    /**
     * Sets up what the SDK's classes read: the application context and the network manager (on the
     * SDK's server).
     */
    public static void init(Context context) {
        AppInitHelper.getInstance().init(context);
        NetworkManager.Builder network = new NetworkManager.Builder();
        // The application context keeps the manager from holding on to an activity.
        network.context = context.getApplicationContext();
        network.baseUrl = RFSdkConfig.getServer();
        network.build();
    }

    /**
     * Plays the signed-in user's cloud phone: asks the SDK's server for it and opens PlayActivity on
     * it. With nobody signed in, asks for sign-in first.
     */
    public static void launch(Context context) {
        Context app = context.getApplicationContext();
        BDPassportPubApi passport = BDPassportPubApi.getInstance(app);
        SapiAccount account = passport.getSession();
        if (!passport.isLogin() || account == null) {
            // Nothing here resumes after sign-in; launch has to be called again.
            passport.login(context, "cloudphone");
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        // Network I/O runs off the main thread; the result comes back through the main-looper
        // handler, because the toasts and startActivity in play run there.
        new Thread(() -> {
            JSONObject answer = requestUserPad(account);
            main.post(() -> play(app, answer));
        }, "BriviTorSdk-launch").start();
    }

    private static JSONObject requestUserPad(SapiAccount account) {
        // The path is resolved against the server URL: a server path ending in "/api/" gives
        // "/api/brivitor/user/pad?uid=…", while without the trailing slash the last segment is
        // replaced.
        HttpUrl url = HttpUrl.get(RFSdkConfig.getServer()).newBuilder(PATH_USER_PAD)
                .addQueryParameter("uid", account.uid)
                .build();
        Request request = new Request.Builder().url(url)
                .header("bduss", account.bduss == null ? "" : account.bduss)
                .build();
        try (Response response = sClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                LogHelper.printError("user pad: HTTP " + response.code());
                return null;
            }
            return new JSONObject(response.body().string());
        } catch (IOException | org.json.JSONException e) {
            LogHelper.printError("user pad: " + e);
            return null;
        }
    }

    private static void play(Context app, JSONObject answer) {
        if (answer == null) {
            // A null answer means requestUserPad failed and has already logged why.
            ToastHelper.show("网络异常，请检查网络后重试");
            return;
        }
        if (!ResponseHelper.handleResponse(app, answer)) {
            ToastHelper.show(answer.optString("resultInfo"));
            return;
        }
        Gson gson = new Gson();
        // String.valueOf turns a missing object into the text "null", which Gson reads as a null
        // bean.
        PadBean pad = gson.fromJson(String.valueOf(answer.optJSONObject("pad")), PadBean.class);
        ControlBean control = gson.fromJson(String.valueOf(answer.optJSONObject("control")), ControlBean.class);
        int userId = answer.optInt("userId");
        // The user id is kept in shared preferences and also passed in the intent.
        SharedPrefsHelper.put(app, PlayActivity.USER_ID, userId);
        Intent intent = new Intent(app, PlayActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(PlayActivity.PAD_TAG, pad)
                .putExtra(PlayActivity.PAD_CONTRIL_BEAN_TAG, control)
                .putExtra(PlayActivity.USER_ID, userId)
                .putExtra(PlayActivity.SESSION_ID, answer.optString("sessionId"));
        app.startActivity(intent);
    }
}
