// Stand-in for the gamebox's upload server (ServerUrl.UPLOAD_HOST), where the session's recordings
// are shared: part of the app's server replacement AppServer. It keeps the video records it is
// sent, for the life of the server.
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests under {@value #ROOT}:
 * <ul>
 * <li>POST record, a form (title, description, uid, cuid, share_type, video_url, cover_url): a new
 * video record, {"data": {"id", "detailURL"}}</li>
 * <li>GET videos/&lt;id&gt;: the record's {"data": {"videoURL", "coverURL"}}, 404 for an unknown
 * id</li>
 * </ul>
 */
public final class RecordPart implements AppServer.Part {
    public static final String ROOT = "recordshare";

    private final AppServer mServer;
    private final List<Map<String, String>> mRecords = new ArrayList<>();

    RecordPart(AppServer server) {
        mServer = server;
    }

    /**
     * The records made so far (their form fields), the first with id 1.
     */
    public synchronized List<Map<String, String>> records() {
        return new ArrayList<>(mRecords);
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.startsWith("/" + ROOT + "/")) {
            return false;
        }
        String action = path.substring(ROOT.length() + 2);
        JsonObject data = new JsonObject();
        if (action.equals("record") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = AppServer.parseQuery(AppServer.body(exchange));
            int id;
            synchronized (this) {
                mRecords.add(form);
                id = mRecords.size();
            }
            data.addProperty("id", id);
            data.addProperty("detailURL", mServer.url() + ROOT + "/videos/" + id + "/page");
        } else if (action.startsWith("videos/")) {
            Map<String, String> record = record(action.substring("videos/".length()));
            if (record == null) {
                AppServer.send(exchange, 404, null);
                return true;
            }
            data.addProperty("videoURL", record.getOrDefault("video_url", ""));
            data.addProperty("coverURL", record.getOrDefault("cover_url", ""));
        } else {
            AppServer.send(exchange, 404, null);
            return true;
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        AppServer.send(exchange, 200, body.toString());
        return true;
    }

    private synchronized Map<String, String> record(String id) {
        try {
            int index = Integer.parseInt(id) - 1;
            return index >= 0 && index < mRecords.size() ? mRecords.get(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
