// Stand-in for the app's user server (its real-name certificate request), part of the app's server
// replacement AppServer. Data: realname.json, {"<passport uid>": {"age": N, "authStatus": N}}; a
// user it does not list is not certified.
package com.baidu.yunapp.wk.devserver;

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
 * <li>GET api/ybb/user/getCert?userId=U: U's certificate, {"age", "authStatus"} (authStatus above
 * 0: certified), in the app server's envelope</li>
 * </ul>
 */
public final class RealNamePart implements AppServer.Part {

    private final AppServer mServer;
    private final List<String> mAsked = Collections.synchronizedList(new ArrayList<>());

    RealNamePart(AppServer server) {
        mServer = server;
    }

    /**
     * The user ids asked about so far, oldest first.
     */
    public List<String> asked() {
        return new ArrayList<>(mAsked);
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equals("/api/ybb/user/getCert") || !"GET".equals(exchange.getRequestMethod())) {
            return false;
        }
        String userId = query.getOrDefault("userId", "");
        mAsked.add(userId);
        JsonObject cert = null;
        if (new File(mServer.dataDir(), "realname.json").isFile()) {
            JsonElement entry = mServer.read("realname.json").getAsJsonObject().get(userId);
            if (entry != null && entry.isJsonObject()) {
                cert = entry.getAsJsonObject();
            }
        }
        if (cert == null) {
            cert = new JsonObject();
            cert.addProperty("age", 0);
            cert.addProperty("authStatus", 0);
        }
        AppServer.send(exchange, 200, AppServer.envelope(cert).toString());
        return true;
    }
}
