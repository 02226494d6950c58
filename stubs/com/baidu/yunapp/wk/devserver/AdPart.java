// Stand-in for the gamebox's ad servers (the union ad service that AdRequest.URL names and the
// own-ad file that AdRequest.OWN_URL names), part of the app's server replacement AppServer. The
// ad servers can't be had: no ad is filled, and each answer says so, unless a test's own call
// (fillUnion, fillOwn) fills one.
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>GET {@value #UNION}?pid=P&amp;...: the union channel's ads of placement P, {"errno": 0,
 * "res": {"ad": [...]}}, each ad {"adInfo": [{"material": [{"id", "info": "[material]"}], "extra":
 * [{"k": "extraParam", "v"}]}]} (no ad: an empty list)</li>
 * <li>GET {@value #OWN}&lt;app key&gt;.json: the own channel's ads, a list of materials (no ad: an
 * empty list)</li>
 * </ul>
 */
public final class AdPart implements AppServer.Part {
    public static final String UNION = "ad/afd/entry";
    public static final String OWN = "ad/advert/";

    private final Map<String, List<JsonObject>> mUnion = new HashMap<>();
    private final List<JsonObject> mOwn = new ArrayList<>();
    private final List<Map<String, String>> mAsked = Collections.synchronizedList(new ArrayList<>());

    AdPart(AppServer server) {
    }

    /**
     * For tests only: the union placement pid answers this ad material (AdRequest's fields:
     * "layout", "title", "name", "jumpUrl", "videoInfo", ...) under the material id.
     */
    public synchronized void fillUnion(String pid, int id, JsonObject material) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.add("material", material);
        mUnion.computeIfAbsent(pid, k -> new ArrayList<>()).add(entry);
    }

    /**
     * For tests only: the own channel lists this ad.
     */
    public synchronized void fillOwn(JsonObject ad) {
        mOwn.add(ad);
    }

    /**
     * The union requests' queries so far, oldest first.
     */
    public List<Map<String, String>> asked() {
        return new ArrayList<>(mAsked);
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/" + UNION)) {
            mAsked.add(query);
            AppServer.send(exchange, 200, union(query.get("pid")).toString());
            return true;
        }
        if (path.startsWith("/" + OWN) && path.endsWith(".json")) {
            JsonArray ads = new JsonArray();
            synchronized (this) {
                mOwn.forEach(ads::add);
            }
            AppServer.send(exchange, 200, ads.toString());
            return true;
        }
        return false;
    }

    private synchronized JsonObject union(String pid) {
        JsonArray ads = new JsonArray();
        for (JsonObject entry : mUnion.getOrDefault(pid, Collections.emptyList())) {
            JsonArray info = new JsonArray();
            info.add(entry.get("material"));
            JsonObject material = new JsonObject();
            material.add("id", entry.get("id"));
            material.addProperty("info", info.toString());
            JsonArray materials = new JsonArray();
            materials.add(material);
            JsonObject extra = new JsonObject();
            extra.addProperty("k", "extraParam");
            extra.addProperty("v", pid + "-" + entry.get("id").getAsInt());
            JsonArray extras = new JsonArray();
            extras.add(extra);
            JsonObject adInfo = new JsonObject();
            adInfo.add("material", materials);
            adInfo.add("extra", extras);
            JsonArray adInfos = new JsonArray();
            adInfos.add(adInfo);
            JsonObject ad = new JsonObject();
            ad.add("adInfo", adInfos);
            ads.add(ad);
        }
        JsonObject res = new JsonObject();
        res.add("ad", ads);
        JsonObject body = new JsonObject();
        body.addProperty("errno", 0);
        body.add("res", res);
        return body;
    }
}
