package app.feedback;

import android.content.Context;

import app.settings.Logger;

import com.daldato.feedback.model.FeedBackAttachment;
import com.daldato.feedback.model.FeedBackTopic;
import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBNetworkState;

import feedback.net.FeedbackUrls;
import feedback.net.ResponseParser;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import core.common.utils.app.AppContextProvider;
import lib.mobile.base.util.IoUtils;

/**
 * Sends a feedback to the feedback server (advise/save) on the library's executor, and keeps it in
 * the feedback store with the id the server gave it; from then on the server's replies to it are
 * checked (NotifyScheduler).
 */
public class FeedbackSender extends FeedbackBase {

    /**
     * Told on the main thread whether the feedback went through.
     */
    public interface Callback {
        void onSent(boolean sent);
    }

    public FeedbackSender(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * @param extras     more fields of the form (age, gender, type, the game's package, ...)
     * @param screenshot a screenshot kept with the feedback, or null
     */
    public void send(final String userId, final String advise, final String contact,
                     final Map<String, String> extras, final String screenshot, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean sent = post(userId, advise, contact, extras, screenshot);
                if (sent) {
                    NotifyScheduler.getInstance(context).resumeAlarm(context);
                }
                AppContextProvider.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSent(sent);
                    }
                });
            }
        });
    }

    private boolean post(String userId, String advise, String contact, Map<String, String> extras,
                         String screenshot) {
        URI uri = FeedbackUrls.saveAdviseUri(context, feedbackUrl, advise);
        if (uri == null || !DXBNetworkState.isNetworkAvailable(context)) {
            return false;
        }
        try {
            HashMap<String, String> form = new HashMap<>(extras);
            form.put("userId", userId);
            form.put("advise", advise);
            form.put("contact", contact);
            HttpURLConnection conn = DXBNetworkState.openConnection(context, uri.toString());
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(DXBNetworkState.buildQuery(form, "UTF-8").getBytes(StandardCharsets.UTF_8));
                }
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                JSONObject json = new JSONObject(IoUtils.readStream(conn.getInputStream()));
                if (ResponseParser.getCode(json) != 200) {
                    return false;
                }
                int feedbackId = json.getJSONObject("data").getInt("feedbackId");
                dataSource.saveTopic(new FeedBackTopic(feedbackId, userId, advise, contact,
                        System.currentTimeMillis()));
                if (screenshot != null) {
                    dataSource.saveAttachment(new FeedBackAttachment(feedbackId, screenshot));
                }
                return true;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (DXBConfig.SHOULD_LOG) {
                Logger.e("feedback not sent: " + e);
            }
            return false;
        }
    }
}
