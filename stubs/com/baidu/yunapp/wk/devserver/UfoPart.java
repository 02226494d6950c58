// Stand-in for the feedback SDK's server (com.baidu.ufosdk), part of the app's server replacement
// AppServer. Data: ufo/faq.json, an array of {"question", "answer"[, "channel"]}; an entry without
// "channel" belongs to every channel.
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>POST ufo/feedback (form: channel_id, cuid, content, contact): keeps the feedback</li>
 * <li>GET ufo/faq?channel_id=N: the FAQ entries of channel N</li>
 * </ul>
 */
public final class UfoPart implements AppServer.Part {

    /**
     * A feedback the server took.
     */
    public static final class Feedback {
        public final int channelId;
        public final String cuid;
        public final String content;
        public final String contact;

        Feedback(int channelId, String cuid, String content, String contact) {
            this.channelId = channelId;
            this.cuid = cuid;
            this.content = content;
            this.contact = contact;
        }
    }

    private final AppServer mServer;
    private final List<Feedback> mReceived = Collections.synchronizedList(new ArrayList<>());

    UfoPart(AppServer server) {
        mServer = server;
    }

    /**
     * The feedbacks taken so far, oldest first.
     */
    public List<Feedback> received() {
        return new ArrayList<>(mReceived);
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/ufo/feedback") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = AppServer.parseQuery(AppServer.body(exchange));
            String content = form.getOrDefault("content", "").trim();
            int channel;
            try {
                channel = Integer.parseInt(form.get("channel_id"));
            } catch (NumberFormatException e) {
                channel = -1;
            }
            if (content.isEmpty() || channel < 0) {
                AppServer.send(exchange, 400, null);
                return true;
            }
            mReceived.add(new Feedback(channel, form.getOrDefault("cuid", ""), content,
                    form.getOrDefault("contact", "")));
            JsonObject ok = new JsonObject();
            ok.addProperty("id", mReceived.size());
            AppServer.send(exchange, 200, ok.toString());
            return true;
        }
        if (path.equals("/ufo/faq") && "GET".equals(exchange.getRequestMethod())) {
            String channel = query.getOrDefault("channel_id", "");
            JsonArray entries = new JsonArray();
            if (new File(mServer.dataDir(), "ufo/faq.json").isFile()) {
                for (JsonElement entry : mServer.read("ufo/faq.json").getAsJsonArray()) {
                    JsonObject faq = entry.getAsJsonObject();
                    if (!faq.has("channel") || faq.get("channel").getAsString().equals(channel)) {
                        entries.add(faq);
                    }
                }
            }
            AppServer.send(exchange, 200, entries.toString());
            return true;
        }
        return false;
    }
}
