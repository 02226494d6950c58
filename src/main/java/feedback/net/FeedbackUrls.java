/*
 * Builds the request URIs for the feedback endpoints under a given host. Each builder fills a
 * parameter map that always includes fv with FEEDBACK_VERSION and hands it to buildUri, which
 * encodes the query as UTF-8, lets HttpUtils append its common parameters and parses the result.
 * The two builders that send user text also add checkStr from checkSign, a hash over a prefix of
 * that text joined with SIGN_STR. Every builder returns null if building fails.
 */
package feedback.net;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldato.feedback.model.FeedBackTopic;
import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBNetworkState;
import com.daldato.optimizer.utils.HttpUtils;

import app.settings.Logger;
import common.module.base.util.HashHelper;

import java.net.URI;
import java.util.HashMap;

public class FeedbackUrls {
    private static final String SIGN_STR = "SIGN_SECRET_PLACEHOLDER";// 签名
    public static final String FEEDBACK_VERSION = "2.0.4-mp";
    /**
     * Sent as ps on each paged request (hot, reply, advise list); the page number itself comes
     * from the caller as pn.
     */
    public static final int PAGE_SIZE = 10;

    public static String checkSign(@NonNull String advise) {
        // only the first 50 characters are signed
        String sub = advise.length() > 50 ? advise.substring(0, 50) : advise;
        // Example: a 70-character text is cut to its first 50 characters, then SIGN_STR is
        // appended and the joined string hashed; a 20-character text is hashed whole with
        // SIGN_STR.
        return HashHelper.hash(sub + SIGN_STR);
    }

    @Nullable
    public static URI buildUri(Context context, @NonNull String url, HashMap<String, String> params) {
        // Stays null when query building or URI parsing throws; the exception is logged only when
        // DXBConfig.SHOULD_LOG is set, so callers must check for null.
        URI uri = null;
        try {
            String builtURL = HttpUtils.appendDxUrlParams(context, url, DXBNetworkState.buildQuery(params, "UTF-8"));
            // Trimmed first because the URI constructor rejects leading or trailing spaces.
            uri = new URI(builtURL.trim());
        } catch (Exception e) {
            if (DXBConfig.SHOULD_LOG) {
                Logger.e(e.getMessage());
            }
        }

        return uri;
    }

    @Nullable
    public static URI hotUri(@NonNull Context context, @NonNull String hostname, int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pn", String.valueOf(page));
        params.put("ps", String.valueOf(PAGE_SIZE));
        params.put("fv", FEEDBACK_VERSION);

        return buildUri(context, hostname + "/hot", params);
    }

    @Nullable
    public static URI replyUri(@NonNull Context context, @NonNull String hostname, int page, @NonNull FeedBackTopic topic) {
        HashMap<String, String> params = new HashMap<>();
        // feedbackId comes from the topic, so the reply list is scoped to that topic.
        params.put("feedbackId", String.valueOf(topic.getFeedBackId()));
        params.put("pn", String.valueOf(page));
        params.put("ps", String.valueOf(PAGE_SIZE));
        params.put("fv", FEEDBACK_VERSION);

        return buildUri(context, hostname + "/reply", params);
    }

    @Nullable
    public static URI saveAdviseUri(@NonNull Context context, @NonNull String hostname, String advise) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fv", FEEDBACK_VERSION);
        params.put("checkStr", checkSign(advise));
        return buildUri(context, hostname + "/advise/save", params);
    }

    @Nullable
    public static URI replyAdviseUri(@NonNull Context context, @NonNull String hostname,
            @NonNull String adviseId, String reply) {
        HashMap<String, String> params = new HashMap<>();
        params.put("feedbackId", adviseId);
        params.put("fv", FEEDBACK_VERSION);
        params.put("checkStr", checkSign(reply));
        return buildUri(context, hostname + "/advise/reply", params);
    }

    @Nullable
    public static URI notifyUri(@NonNull Context context, @NonNull String hostname) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fv", FEEDBACK_VERSION);
        return buildUri(context, hostname + "/notify", params);
    }

    @Nullable
    public static URI adviseListUri(@NonNull Context context, @NonNull String hostname, int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pn", String.valueOf(page));
        params.put("ps", String.valueOf(PAGE_SIZE));
        params.put("fv", FEEDBACK_VERSION);
        return buildUri(context, hostname + "/advise/list", params);
    }

}
