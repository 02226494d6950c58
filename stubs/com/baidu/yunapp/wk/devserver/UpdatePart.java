// Stand-in for the app's update server, part of the app's server replacement AppServer. Data:
// appupdate/update.json, the newest version: {"pkg", "vc", "vn", "apk" (a file of appupdate/),
// "prt" (0-3, 3 forced), "dspt" (the prompt's texts: notify_title, notify_ticker, notify_msg,
// notify_skip, notify_update_pred, notify_update_nopred), "nocheck_delay" (ms between prompts),
// optional "md5" (else the file's own)}.
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import common.module.base.util.HashHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * <ul>
 * <li>GET appupdate/check?pkg=P&vc=N: the newest version when it is newer than N for P, else
 * {"ava": false} (the JSON of UpdateUtils.parseUpdateInfo)</li>
 * <li>GET appupdate/apk/{file}: the file</li>
 * </ul>
 */
final class UpdatePart implements AppServer.Part {

    private final AppServer mServer;

    UpdatePart(AppServer server) {
        mServer = server;
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            return false;
        }
        if (path.equals("/appupdate/check")) {
            check(exchange, query);
            return true;
        }
        if (path.startsWith("/appupdate/apk/")) {
            String name = path.substring("/appupdate/apk/".length());
            File apk = new File(mServer.dataDir(), "appupdate/" + name);
            if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !apk.isFile()) {
                AppServer.send(exchange, 404, null);
                return true;
            }
            byte[] bytes = Files.readAllBytes(apk.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return true;
        }
        return false;
    }

    private void check(HttpExchange exchange, Map<String, String> query) throws IOException {
        int clientVersion;
        try {
            clientVersion = Integer.parseInt(query.get("vc"));
        } catch (NumberFormatException e) {
            AppServer.send(exchange, 400, null);
            return;
        }
        JsonObject answer = new JsonObject();
        File data = new File(mServer.dataDir(), "appupdate/update.json");
        JsonObject latest = data.isFile() ? mServer.read("appupdate/update.json").getAsJsonObject() : null;
        if (latest == null || !AppServer.text(latest, "pkg").equals(query.get("pkg"))
                || latest.get("vc").getAsInt() <= clientVersion) {
            answer.addProperty("ava", false);
            AppServer.send(exchange, 200, answer.toString());
            return;
        }
        String apkName = AppServer.text(latest, "apk");
        File apk = new File(mServer.dataDir(), "appupdate/" + apkName);
        String root = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        answer.addProperty("ava", true);
        answer.addProperty("vc", latest.get("vc").getAsInt());
        answer.addProperty("vn", AppServer.text(latest, "vn"));
        answer.addProperty("url", root + "appupdate/apk/" + apkName);
        answer.addProperty("pkg", AppServer.text(latest, "pkg"));
        answer.addProperty("prt", latest.has("prt") ? latest.get("prt").getAsInt() : 0);
        answer.addProperty("dspt", latest.has("dspt") ? latest.get("dspt").toString() : "");
        answer.addProperty("md5", latest.has("md5") ? AppServer.text(latest, "md5")
                : HashHelper.hash(Files.readAllBytes(apk.toPath())));
        answer.addProperty("size", apk.length());
        answer.addProperty("ts", apk.lastModified());
        if (latest.has("nocheck_delay")) {
            answer.addProperty("nocheck_delay", latest.get("nocheck_delay").getAsLong());
        }
        AppServer.send(exchange, 200, answer.toString());
    }
}
