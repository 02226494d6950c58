// Stand-in for the mini-app runtime's package server (its getSailor request), part of the app's
// server replacement AppServer. Data: sailor/packages.json, an array of {"version_code",
// "version_name", "file"[, "abis": [...]]}, where file is a file that FilesPart serves and a package
// without "abis" fits every ABI.
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * <ul>
 * <li>GET swan/getSailor?version_code=V&version_name=N&abi_type=A: the newest package for ABI A
 * above version V, as {"errno": 0, "data": {bundle_id, version_code, version_name, size, md5,
 * download_url}}; errno 1 when there is none</li>
 * </ul>
 */
public final class SailorPart implements AppServer.Part {

    public static final String BUNDLE_ID = "sailor";

    private final AppServer mServer;

    SailorPart(AppServer server) {
        mServer = server;
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equals("/swan/getSailor") || !"GET".equals(exchange.getRequestMethod())) {
            return false;
        }
        long have;
        try {
            have = Long.parseLong(query.getOrDefault("version_code", "0"));
        } catch (NumberFormatException e) {
            AppServer.send(exchange, 400, null);
            return true;
        }
        String abi = query.getOrDefault("abi_type", "");
        JsonObject newest = null;
        if (new File(mServer.dataDir(), "sailor/packages.json").isFile()) {
            for (JsonElement element : mServer.read("sailor/packages.json").getAsJsonArray()) {
                JsonObject pkg = element.getAsJsonObject();
                long version = pkg.get("version_code").getAsLong();
                if (version > have && fits(pkg, abi)
                        && (newest == null || version > newest.get("version_code").getAsLong())) {
                    newest = pkg;
                }
            }
        }
        JsonObject body = new JsonObject();
        if (newest == null) {
            body.addProperty("errno", 1);
            body.addProperty("errmsg", "no newer package");
            AppServer.send(exchange, 200, body.toString());
            return true;
        }
        String fileName = AppServer.text(newest, "file");
        File file = mServer.part(FilesPart.class).file(fileName);
        byte[] bytes = Files.readAllBytes(file.toPath());
        JsonObject data = new JsonObject();
        data.addProperty("bundle_id", BUNDLE_ID);
        data.addProperty("version_code", newest.get("version_code").getAsLong());
        data.addProperty("version_name", AppServer.text(newest, "version_name"));
        data.addProperty("size", bytes.length);
        data.addProperty("md5", md5(bytes));
        data.addProperty("download_url", mServer.url() + "files/" + fileName);
        body.addProperty("errno", 0);
        body.addProperty("errmsg", "");
        body.add("data", data);
        AppServer.send(exchange, 200, body.toString());
        return true;
    }

    private static boolean fits(JsonObject pkg, String abi) {
        JsonElement abis = pkg.get("abis");
        if (abis == null || !abis.isJsonArray()) {
            return true;
        }
        for (JsonElement each : (JsonArray) abis) {
            if (each.getAsString().equals(abi)) {
                return true;
            }
        }
        return false;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
