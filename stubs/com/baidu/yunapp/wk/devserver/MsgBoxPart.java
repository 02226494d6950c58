// Stand-in for the app's message server (part of AppServer): the messages of msgbox/messages.json
// of the data folder, sent to every device:
//   [{"id": "...", "title": "...", "content": "...", "time": <ms>, "push": <true: also pushed>}, ...]
// What each device (its cuid) has read, was pushed, and its push switch are kept for the life of
// the server.
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All signed, with the device's "cuid":
 * <ul>
 * <li>GET api/msgbox/unread: {"count"} of the messages the device has not read</li>
 * <li>GET api/msgbox/list: {"messages": [{id, title, content, time, read}]}, newest first</li>
 * <li>POST api/msgbox/read[?msgId=I]: marks message I, or all, read; {"count"} left unread</li>
 * <li>GET api/msgbox/push: {"message"} the next push message not yet pushed to the device and
 * unread (null when none, or when the device turned push off), then counted as pushed</li>
 * <li>POST api/msgbox/register?enabled=true|false: the device's push switch</li>
 * </ul>
 */
final class MsgBoxPart implements AppServer.Part {

    private final AppServer mServer;
    private final Map<String, Set<String>> mRead = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> mPushed = new ConcurrentHashMap<>();
    private final Set<String> mPushOff = ConcurrentHashMap.newKeySet();

    MsgBoxPart(AppServer server) {
        mServer = server;
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.startsWith("/api/msgbox/")) {
            return false;
        }
        String cuid = query.get("cuid");
        if (!AppServer.signed(query) || cuid == null || cuid.isEmpty()) {
            AppServer.send(exchange, 403, null);
            return true;
        }
        String action = path.substring("/api/msgbox/".length());
        boolean post = "POST".equals(exchange.getRequestMethod());
        Set<String> read = mRead.computeIfAbsent(cuid, k -> ConcurrentHashMap.newKeySet());
        JsonArray messages = messages();
        JsonObject data = new JsonObject();
        if (action.equals("unread") && !post) {
            data.addProperty("count", unread(messages, read));
        } else if (action.equals("list") && !post) {
            JsonArray list = new JsonArray();
            for (JsonElement element : messages) {
                JsonObject message = element.getAsJsonObject().deepCopy();
                message.remove("push");
                message.addProperty("read", read.contains(AppServer.text(message, "id")));
                list.add(message);
            }
            data.add("messages", list);
        } else if (action.equals("read") && post) {
            String msgId = query.get("msgId");
            for (JsonElement message : messages) {
                String id = AppServer.text(message.getAsJsonObject(), "id");
                if (msgId == null || msgId.equals(id)) {
                    read.add(id);
                }
            }
            data.addProperty("count", unread(messages, read));
        } else if (action.equals("push") && !post) {
            data.add("message", push(cuid, messages, read));
        } else if (action.equals("register") && post) {
            if (Boolean.parseBoolean(query.get("enabled"))) {
                mPushOff.remove(cuid);
            } else {
                mPushOff.add(cuid);
            }
        } else {
            AppServer.send(exchange, 404, null);
            return true;
        }
        AppServer.send(exchange, 200, AppServer.envelope(data).toString());
        return true;
    }

    private JsonElement push(String cuid, JsonArray messages, Set<String> read) {
        if (mPushOff.contains(cuid)) {
            return JsonNull.INSTANCE;
        }
        Set<String> pushed = mPushed.computeIfAbsent(cuid, k -> ConcurrentHashMap.newKeySet());
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            String id = AppServer.text(message, "id");
            if (message.has("push") && message.get("push").getAsBoolean()
                    && !read.contains(id) && pushed.add(id)) {
                JsonObject sent = message.deepCopy();
                sent.remove("push");
                return sent;
            }
        }
        return JsonNull.INSTANCE;
    }

    private static int unread(JsonArray messages, Set<String> read) {
        int count = 0;
        for (JsonElement message : messages) {
            if (!read.contains(AppServer.text(message.getAsJsonObject(), "id"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The messages, newest first.
     */
    private JsonArray messages() throws IOException {
        List<JsonElement> sorted = new ArrayList<>();
        if (new File(mServer.dataDir(), "msgbox/messages.json").isFile()) {
            mServer.read("msgbox/messages.json").getAsJsonArray().forEach(sorted::add);
        }
        sorted.sort((a, b) -> Long.compare(b.getAsJsonObject().get("time").getAsLong(),
                a.getAsJsonObject().get("time").getAsLong()));
        JsonArray messages = new JsonArray();
        sorted.forEach(messages::add);
        return messages;
    }
}
