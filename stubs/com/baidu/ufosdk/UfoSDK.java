// Stand-in for the feedback/FAQ SDK (com.baidu.ufosdk, not served on Maven Central). It keeps the
// settings it is given and uses them: the feedback intent opens UfoFeedbackActivity, a form whose
// text and contact go with the channel id and the CUID to the app's server (its "ufo/feedback"
// path); the FAQ intent opens UfoFaqActivity, the server's FAQ entries for the channel ("ufo/faq").
package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

import com.baidu.yunapp.wk.base.WKServerUrl;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class UfoSDK {

    public static final String EXTRA_CHANNEL_ID = "ufo.channel_id";

    static Context sContext;
    static String sCuid;
    static int sListBgColor;
    static int sListDividerColor;
    static int sSentBtnTextColor;
    static int sFaceBottomEntrance;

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

    /**
     * 1 puts a "feedback" button under the FAQ list.
     */
    public static void setFaceBottomEntrance(int entrance) {
        sFaceBottomEntrance = entrance;
    }

    public static Intent getFeedbackManualIntent(Context context, int channelId) {
        return new Intent(context, UfoFeedbackActivity.class).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static Intent getStartFaqIntent(Context context, int channelId, int from) {
        return new Intent(context, UfoFaqActivity.class).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    /**
     * Sends one feedback; blocks. @return whether the server took it
     */
    static boolean send(int channelId, String content, String contact) {
        try {
            String form = "channel_id=" + channelId
                    + "&cuid=" + encode(sCuid)
                    + "&content=" + encode(content)
                    + "&contact=" + encode(contact);
            HttpURLConnection conn = open("ufo/feedback");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The server's FAQ entries of the channel, each {"question", "answer"}; blocks. null when the
     * server can't be reached.
     */
    static JSONArray faq(int channelId) {
        try {
            HttpURLConnection conn = open("ufo/faq?channel_id=" + channelId);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return new JSONArray(bytes.toString("UTF-8"));
            }
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(WKServerUrl.COMMON_URL + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text == null ? "" : text, "UTF-8");
    }
}
