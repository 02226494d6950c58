// Part of the app's server stand-in (see AppServer): the cloud-phone SDK's server, which answers a
// signed-in user's cloud phone from the data folder's brivitor/users.json:
//   {"<passport uid>": {"bduss": "...", "userId": 42, "sessionId": "...",
//                       "pads": [{"padCode", "padGrade", "mountStatus", "controlProtocol",
//                                 "idcCode", "idcDomainName"}, ...],
//                       "control": {"controlInfoList": [{"controlIp", "controlPort"}, ...]}}}
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * GET brivitor/user/pad?uid=U with header bduss: the user's first cloud phone and its data
 * centre's control nodes, {"resultCode": 0, "userId", "sessionId", "pad", "control"}; resultCode 1
 * when the user has no cloud phone. 403 when the bduss is not the user's.
 */
final class CloudPhonePart implements AppServer.Part {

    private final AppServer mServer;

    CloudPhonePart(AppServer server) {
        mServer = server;
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equals("/brivitor/user/pad")) {
            return false;
        }
        JsonObject user = null;
        if (new File(mServer.dataDir(), "brivitor/users.json").isFile()) {
            JsonElement found = mServer.read("brivitor/users.json").getAsJsonObject().get(String.valueOf(query.get("uid")));
            user = found == null ? null : found.getAsJsonObject();
        }
        String bduss = exchange.getRequestHeaders().getFirst("bduss");
        if (user == null || bduss == null || !bduss.equals(AppServer.text(user, "bduss"))) {
            AppServer.send(exchange, 403, null);
            return true;
        }
        JsonObject answer = new JsonObject();
        JsonArray pads = user.has("pads") ? user.getAsJsonArray("pads") : new JsonArray();
        if (pads.size() == 0) {
            answer.addProperty("resultCode", 1);
            answer.addProperty("resultInfo", "您还没有云手机");
        } else {
            answer.addProperty("resultCode", 0);
            answer.addProperty("resultInfo", "");
            answer.add("userId", user.get("userId"));
            answer.add("sessionId", user.get("sessionId"));
            answer.add("pad", pads.get(0));
            answer.add("control", user.get("control"));
        }
        AppServer.send(exchange, 200, answer.toString());
        return true;
    }
}
