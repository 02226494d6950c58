// Stand-in for the feedback library's server (DXBConfig.URL_FEEDBACK, which pointApp() points at
// this part), part of the app's server replacement AppServer. It keeps the feedbacks it is sent and
// the replies given to them (by a test, as the service's staff would), in memory; it serves one
// client, so a notify counts every reply not told yet.
package com.baidu.yunapp.wk.devserver;

import com.daldato.library.dxbase.DXBConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import app.feedback.FeedbackBase;
import common.module.base.util.HashHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Under ROOT, each request signed as HttpUtils signs (403 otherwise); answers {"code": 200,
 * "data": ...}:
 * <ul>
 * <li>POST advise/save?checkStr=C (form: userId, advise, contact, and more fields): keeps the
 * feedback when C signs its text (FeedbackUrls.checkSign); data {"feedbackId"}</li>
 * <li>GET notify: data {"sequence": ms to the next check, "count": replies not told yet}</li>
 * <li>GET reply?feedbackId=N: data {"replies": [{"content", "time"}]}</li>
 * </ul>
 */
public final class FeedbackPart implements AppServer.Part {

    static final String ROOT = "feedback";
    /**
     * The signing secret of FeedbackUrls.checkSign.
     */
    private static final String SIGN_STR = "SIGN_SECRET_PLACEHOLDER";
    private static final long NEXT_CHECK = 60 * 60 * 1000L;

    private static String sLibraryDefault;

    /**
     * A feedback the server took, and its replies.
     */
    public static final class Feedback {
        public final int id;
        public final Map<String, String> fields;
        final List<JsonObject> replies = new ArrayList<>();
        int told;

        Feedback(int id, Map<String, String> fields) {
            this.id = id;
            this.fields = fields;
        }
    }

    private final List<Feedback> mReceived = Collections.synchronizedList(new ArrayList<>());

    FeedbackPart(AppServer server) {
    }

    /**
     * Points the feedback library at root, or back at its own default when root is null.
     */
    static void pointLibrary(String root) {
        if (sLibraryDefault == null) {
            sLibraryDefault = DXBConfig.URL_FEEDBACK;
        }
        DXBConfig.URL_FEEDBACK = root != null ? root + ROOT : sLibraryDefault;
        FeedbackBase.feedbackUrl = DXBConfig.URL_FEEDBACK;
    }

    public List<Feedback> received() {
        return new ArrayList<>(mReceived);
    }

    /**
     * Replies to the feedback of the id; false when there is none.
     */
    public synchronized boolean reply(int feedbackId, String text) {
        for (Feedback feedback : received()) {
            if (feedback.id == feedbackId) {
                JsonObject reply = new JsonObject();
                reply.addProperty("content", text);
                reply.addProperty("time", System.currentTimeMillis());
                feedback.replies.add(reply);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.startsWith("/" + ROOT + "/")) {
            return false;
        }
        if (!AppServer.signed(query)) {
            AppServer.send(exchange, 403, null);
            return true;
        }
        String method = exchange.getRequestMethod();
        String name = path.substring(ROOT.length() + 2);
        JsonObject data = new JsonObject();
        if (name.equals("advise/save") && "POST".equals(method)) {
            Map<String, String> form = AppServer.parseQuery(AppServer.body(exchange));
            String advise = form.getOrDefault("advise", "");
            String signed = advise.length() > 50 ? advise.substring(0, 50) : advise;
            if (advise.trim().isEmpty() || !HashHelper.hash(signed + SIGN_STR).equals(query.get("checkStr"))) {
                AppServer.send(exchange, 400, null);
                return true;
            }
            synchronized (this) {
                Feedback feedback = new Feedback(mReceived.size() + 1, form);
                mReceived.add(feedback);
                data.addProperty("feedbackId", feedback.id);
            }
        } else if (name.equals("notify") && "GET".equals(method)) {
            int count = 0;
            synchronized (this) {
                for (Feedback feedback : mReceived) {
                    count += feedback.replies.size() - feedback.told;
                    feedback.told = feedback.replies.size();
                }
            }
            data.addProperty("sequence", NEXT_CHECK);
            data.addProperty("count", count);
        } else if (name.equals("reply") && "GET".equals(method)) {
            JsonArray replies = new JsonArray();
            synchronized (this) {
                for (Feedback feedback : mReceived) {
                    if (String.valueOf(feedback.id).equals(query.get("feedbackId"))) {
                        feedback.replies.forEach(replies::add);
                    }
                }
            }
            data.add("replies", replies);
        } else {
            AppServer.send(exchange, 404, null);
            return true;
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.add("data", data);
        AppServer.send(exchange, 200, body.toString());
        return true;
    }
}
