// Stand-in for the app's VIP server (part of AppServer): the passport accounts' app accounts and
// memberships, from vip/accounts.json of the data folder:
//   [{"bduss": "<passport credential>", "userName": "...", "expireTime": <ms, optional>}, ...]
// An account without expireTime has never been a member.
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <ul>
 * <li>GET api/ybb/vip/memberInfo (signed, header Cookie: BDUSS=...): logs the passport account in
 * to its app account: a new token, the user name and the membership ({"expireTime"}, or none)</li>
 * <li>POST api/ybb/vip/deleteMember (signed, header token: a token of memberInfo): ends the
 * membership of the token's account</li>
 * </ul>
 * An unknown credential or token is answered 401.
 */
final class VipPart implements AppServer.Part {

    private final AppServer mServer;
    /** token -> passport credential */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    /** credentials whose membership has been ended */
    private final Set<String> mEnded = ConcurrentHashMap.newKeySet();

    VipPart(AppServer server) {
        mServer = server;
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        boolean memberInfo = path.equals("/api/ybb/vip/memberInfo");
        boolean deleteMember = path.equals("/api/ybb/vip/deleteMember");
        if (!memberInfo && !deleteMember) {
            return false;
        }
        if (!AppServer.signed(query)) {
            AppServer.send(exchange, 403, null);
            return true;
        }
        if (memberInfo) {
            memberInfo(exchange);
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            AppServer.send(exchange, 405, null);
        } else {
            deleteMember(exchange);
        }
        return true;
    }

    private void memberInfo(HttpExchange exchange) throws IOException {
        String bduss = bduss(exchange.getRequestHeaders().getFirst("Cookie"));
        JsonObject account = bduss == null ? null : account(bduss);
        if (account == null) {
            AppServer.send(exchange, 401, null);
            return;
        }
        String token = UUID.randomUUID().toString();
        mTokens.put(token, bduss);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("userName", AppServer.text(account, "userName"));
        if (account.has("expireTime") && !mEnded.contains(bduss)) {
            JsonObject member = new JsonObject();
            member.addProperty("expireTime", account.get("expireTime").getAsLong());
            data.add("member", member);
        }
        AppServer.send(exchange, 200, AppServer.envelope(data).toString());
    }

    private void deleteMember(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        String bduss = token == null ? null : mTokens.get(token);
        if (bduss == null) {
            AppServer.send(exchange, 401, null);
            return;
        }
        mEnded.add(bduss);
        AppServer.send(exchange, 200, AppServer.envelope(JsonNull.INSTANCE).toString());
    }

    private JsonObject account(String bduss) throws IOException {
        for (JsonElement account : mServer.read("vip/accounts.json").getAsJsonArray()) {
            if (bduss.equals(AppServer.text(account.getAsJsonObject(), "bduss"))) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The BDUSS value of a Cookie header, or null.
     */
    private static String bduss(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String pair : cookie.split(";")) {
            String[] nameValue = pair.trim().split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals("BDUSS") && !nameValue[1].isEmpty()) {
                return nameValue[1];
            }
        }
        return null;
    }
}
