// Stand-in for the game booster's config server, part of the app's server replacement AppServer.
// Data folder booster/:
//   discover.json   {"apps": [...]}: the games the booster offers (RemoteApp fields); a package
//                   url without a scheme names a file of files/ (served by FilesPart) and is sent
//                   as this server's URL of it
//   location.json   {"locations": [{"key", "name"}]}: the boost regions
// A missing file answers 404, as a request the backend can't serve.
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * <ul>
 * <li>GET booster/config/discover.json (and discover_test.json, the debug backend's)</li>
 * <li>GET booster/config/location.json (and location_test.json)</li>
 * </ul>
 * The booster's Backend is pointed here by the system property booster.server.
 */
public final class BoosterPart implements AppServer.Part {

    private final AppServer mServer;

    BoosterPart(AppServer server) {
        mServer = server;
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.startsWith("/booster/config/") || !"GET".equals(exchange.getRequestMethod())) {
            return false;
        }
        String config = path.substring("/booster/config/".length()).replace("_test.json", ".json");
        if (!config.equals("discover.json") && !config.equals("location.json")
                || !new File(mServer.dataDir(), "booster/" + config).isFile()) {
            AppServer.send(exchange, 404, null);
        } else if (config.equals("discover.json")) {
            AppServer.send(exchange, 200, discover().toString());
        } else {
            AppServer.send(exchange, 200, mServer.read("booster/" + config).toString());
        }
        return true;
    }

    /**
     * discover.json with each package url that names a file of files/ made absolute.
     */
    private JsonObject discover() throws IOException {
        JsonObject config = mServer.read("booster/discover.json").getAsJsonObject();
        if (config.has("apps")) {
            for (JsonElement app : config.getAsJsonArray("apps")) {
                JsonElement pkg = app.getAsJsonObject().get("pkg");
                if (pkg != null && pkg.isJsonObject()) {
                    String url = AppServer.text(pkg.getAsJsonObject(), "url");
                    if (!url.isEmpty() && !url.contains("://")) {
                        pkg.getAsJsonObject().addProperty("url", mServer.url() + "files/" + url);
                    }
                }
            }
        }
        return config;
    }
}
