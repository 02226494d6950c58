// Stand-in for the cloud-game server (the gamebox SDK's ServerUrl.GAME_HOST), part of the app's
// server replacement AppServer: games, their settings, the cloud devices of a small pool, play
// time, members and sign-in tokens. Data: gamebox/games.json, {"<pkg>": {...}} with the cloud
// fields of a game of apps.json ("freeTime" seconds, "demoPkgName", "downloadUrl" (a path of this
// server such as files/x.apk, or a full address), "versionCode"/"versionName", "billUrl") and
// its "setting" (AppSettingInfo's fields) and "accountConfig" (GameAccountConfigInfo's, sent
// with a device); gamebox/devices.json, {"devices": ["<id>", ...],
// "qualities": [...]}. Membership: nobody is a member unless a test's own call (member) makes one.
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests under {@value #ROOT} (all GET, answering {"response": ...} or {"code": n, "response": ...}):
 * <ul>
 * <li>game/info?pkg&amp;cuid: the game, with the seconds of play the player has left</li>
 * <li>game/setting?pkg: the game's settings</li>
 * <li>game/billUrl?pkg&amp;billing: the game's billed download address</li>
 * <li>device/acquire?appId&amp;cuid&amp;playQueue: a free device (code 0) when nobody waits, else code 1
 * with the queue the player would join (QueuePart), or code 3 when the player's play time is used
 * up</li>
 * <li>device/release?deviceId&amp;pkg&amp;cuid: gives the device back; the time it was held counts as
 * play time</li>
 * <li>device/accountRestore?deviceId: code 0 for a device in use</li>
 * <li>member/token?bduss, member/info?token&amp;pkg&amp;cuid (with a member's device),
 * member/subTime?token&amp;pkg&amp;cuid&amp;time&amp;experience</li>
 * <li>auth/token?bduss, auth/ip, account/exception</li>
 * </ul>
 */
public final class GameBoxPart implements AppServer.Part {
    public static final String ROOT = "gamebox/";

    /** A member's membership, as a test sets it. */
    private static final class Member {
        String type;
        long timeRemain;
        long tyTimeRemain;
    }

    /** A device in use: by whom, for what, since when. */
    private static final class Lease {
        String cuid;
        String pkg;
        long since;
    }

    private final AppServer mServer;
    private final Map<String, Lease> mLeases = new LinkedHashMap<>();
    private final Map<String, Long> mUsedTime = new HashMap<>();
    private final Map<String, Member> mMembers = new HashMap<>();
    private final List<String> mReleases = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mRestores = Collections.synchronizedList(new ArrayList<>());

    GameBoxPart(AppServer server) {
        mServer = server;
    }

    /**
     * Makes the account (by its passport credential) a member: type is a MemberInfo type such as
     * "FORMAL" or "EXPERIENCE", with its seconds left.
     */
    public synchronized void member(String bduss, String type, long timeRemain, long tyTimeRemain) {
        Member member = new Member();
        member.type = type;
        member.timeRemain = timeRemain;
        member.tyTimeRemain = tyTimeRemain;
        mMembers.put(bduss, member);
    }

    /**
     * The devices given back so far, oldest first.
     */
    public List<String> releases() {
        return new ArrayList<>(mReleases);
    }

    /**
     * The account restores asked for so far ("device/appId"), oldest first.
     */
    public List<String> restores() {
        return new ArrayList<>(mRestores);
    }

    /**
     * @return the devices in use now
     */
    public synchronized List<String> leased() {
        return new ArrayList<>(mLeases.keySet());
    }

    /**
     * @return how many devices the pool has free
     */
    synchronized int freeDevices() throws IOException {
        return mServer.read("gamebox/devices.json").getAsJsonObject().getAsJsonArray("devices").size() - mLeases.size();
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.startsWith("/" + ROOT) || path.startsWith("/" + QueuePart.ROOT)) {
            return false;
        }
        String action = path.substring(ROOT.length() + 1);
        JsonObject body;
        synchronized (this) {
            body = answer(exchange, action, query);
        }
        if (body == null) {
            AppServer.send(exchange, 404, null);
        } else {
            AppServer.send(exchange, 200, body.toString());
        }
        return true;
    }

    private JsonObject answer(HttpExchange exchange, String action, Map<String, String> query) throws IOException {
        String pkg = query.get("pkg");
        String cuid = query.get("cuid");
        switch (action) {
            case "game/info":
                return response(gameInfo(pkg, cuid));
            case "game/setting": {
                JsonObject game = game(pkg);
                return response(game == null ? JsonNull.INSTANCE
                        : game.has("setting") ? game.get("setting") : new JsonObject());
            }
            case "game/billUrl": {
                JsonObject game = game(pkg);
                JsonObject url = new JsonObject();
                url.addProperty("url", game != null ? AppServer.text(game, "billUrl") : "");
                return response(url);
            }
            case "device/acquire":
                return acquire(query, cuid);
            case "device/release":
                release(query.get("deviceId"), cuid);
                return code(0, JsonNull.INSTANCE);
            case "device/accountRestore":
                mRestores.add(query.get("deviceId") + "/" + query.get("appId"));
                return code(mLeases.containsKey(query.get("deviceId")) ? 0 : 1, JsonNull.INSTANCE);
            case "member/token":
            case "auth/token": {
                String bduss = query.get("bduss");
                if (bduss == null || bduss.isEmpty()) {
                    return response(JsonNull.INSTANCE);
                }
                JsonObject token = new JsonObject();
                token.addProperty("token", "t-" + Integer.toHexString(bduss.hashCode()));
                return response(token);
            }
            case "member/info":
                return response(memberInfo(query.get("token"), pkg, cuid, 0, false, true));
            case "member/subTime":
                return response(memberInfo(query.get("token"), pkg, cuid, parseLong(query.get("time")),
                        "true".equals(query.get("experience")), false));
            case "auth/ip": {
                JsonObject ip = new JsonObject();
                ip.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                return response(ip);
            }
            case "account/exception":
                return code(0, JsonNull.INSTANCE);
            default:
                return null;
        }
    }

    private static JsonObject response(JsonElement response) {
        JsonObject body = new JsonObject();
        body.add("response", response);
        return body;
    }

    private static JsonObject code(int code, JsonElement response) {
        JsonObject body = response(response);
        body.addProperty("code", code);
        return body;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The game of apps.json with its cloud fields, or null when it is no cloud game.
     */
    private JsonObject game(String pkg) throws IOException {
        if (pkg == null || !new File(mServer.dataDir(), "gamebox/games.json").isFile()) {
            return null;
        }
        JsonElement cloud = mServer.read("gamebox/games.json").getAsJsonObject().get(pkg);
        return cloud != null ? cloud.getAsJsonObject() : null;
    }

    private JsonElement gameInfo(String pkg, String cuid) throws IOException {
        JsonObject cloud = game(pkg);
        if (cloud == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject info = new JsonObject();
        info.addProperty("pkgName", pkg);
        for (JsonElement app : mServer.read("apps.json").getAsJsonArray()) {
            JsonObject game = app.getAsJsonObject();
            if (pkg.equals(AppServer.text(game, "pkg"))) {
                info.addProperty("gid", game.get("id").getAsInt());
                info.addProperty("name", AppServer.text(game, "name"));
                info.addProperty("description", AppServer.text(game, "intro"));
                info.addProperty("iconUrl", AppServer.text(game, "logo"));
            }
        }
        long freeTime = cloud.has("freeTime") ? cloud.get("freeTime").getAsLong() : 0;
        long used = usedTime(cuid, pkg);
        info.addProperty("usedTime", used);
        info.addProperty("effectTime", Math.max(0, freeTime - used));
        info.addProperty("demoPkgName", cloud.has("demoPkgName") ? AppServer.text(cloud, "demoPkgName") : pkg);
        if (cloud.has("downloadUrl")) {
            // A path of this server (files/...) is given as its full address.
            String url = AppServer.text(cloud, "downloadUrl");
            info.addProperty("originalDownloadUrl", url.contains("://") ? url : mServer.url() + url);
        }
        if (cloud.has("versionCode")) {
            info.addProperty("versionCode", cloud.get("versionCode").getAsInt());
            info.addProperty("versionName", AppServer.text(cloud, "versionName"));
        }
        return info;
    }

    private long usedTime(String cuid, String pkg) {
        Long used = mUsedTime.get(cuid + "/" + pkg);
        return used != null ? used : 0;
    }

    private JsonObject acquire(Map<String, String> query, String cuid) throws IOException {
        String pkg = null;
        String appId = query.get("appId");
        for (JsonElement app : mServer.read("apps.json").getAsJsonArray()) {
            JsonObject game = app.getAsJsonObject();
            if (appId != null && appId.equals(game.get("id").getAsString())) {
                pkg = AppServer.text(game, "pkg");
            }
        }
        JsonElement info = gameInfo(pkg, cuid);
        if (info.isJsonNull()) {
            return code(2, JsonNull.INSTANCE);
        }
        if (info.getAsJsonObject().get("effectTime").getAsLong() <= 0) {
            return code(3, JsonNull.INSTANCE);
        }
        JsonObject device = mServer.part(QueuePart.class).waiting() == 0 ? lease(cuid, pkg) : null;
        if (device != null) {
            return code(0, device);
        }
        JsonObject queue = new JsonObject();
        queue.addProperty("isPlayQueue", "true".equals(query.get("playQueue")));
        queue.addProperty("supportPlayQueue", true);
        queue.addProperty("queueRanking", mServer.part(QueuePart.class).waiting() + 1);
        queue.addProperty("queueWaitTime", (mServer.part(QueuePart.class).waiting() + 1) * QueuePart.MINUTES_PER_PLACE);
        JsonObject response = new JsonObject();
        response.add("queueInfo", queue);
        return code(1, response);
    }

    /**
     * Hands out a free device of the pool to the player, or null when none is free; a player who
     * holds a device for the game gets that one again (the membership asked for again in play).
     */
    JsonObject lease(String cuid, String pkg) throws IOException {
        JsonObject pool = mServer.read("gamebox/devices.json").getAsJsonObject();
        boolean held = held(cuid, pkg);
        for (JsonElement id : pool.getAsJsonArray("devices")) {
            String deviceId = id.getAsString();
            Lease lease = mLeases.get(deviceId);
            if (lease == null ? held : !holds(lease, cuid, pkg)) {
                continue;
            }
            if (lease == null) {
                lease = new Lease();
                lease.cuid = cuid;
                lease.pkg = pkg;
                lease.since = System.currentTimeMillis();
                mLeases.put(deviceId, lease);
            }
            JsonObject token = new JsonObject();
            token.addProperty("sessionId", "s-" + Long.toHexString(lease.since) + "-" + deviceId);
            token.addProperty("userId", Math.abs((cuid == null ? "" : cuid).hashCode() % 100000));
            token.addProperty("padCode", deviceId);
            token.addProperty("controlAddr", "localhost");
            token.addProperty("controlPort", 9000);
            JsonObject device = new JsonObject();
            device.addProperty("deviceId", deviceId);
            device.add("token", token);
            device.add("qualities", pool.has("qualities") ? pool.get("qualities") : new JsonArray());
            device.addProperty("defaultQuality", pool.has("defaultQuality") ? pool.get("defaultQuality").getAsInt() : 0);
            JsonObject game = game(pkg);
            if (game != null && game.has("accountConfig")) {
                device.add("accountConfig", game.get("accountConfig"));
            }
            return device;
        }
        return null;
    }

    private boolean held(String cuid, String pkg) {
        for (Lease lease : mLeases.values()) {
            if (holds(lease, cuid, pkg)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(Lease lease, String cuid, String pkg) {
        return cuid != null && cuid.equals(lease.cuid) && pkg.equals(lease.pkg);
    }

    private void release(String deviceId, String cuid) {
        Lease lease = mLeases.get(deviceId);
        if (lease == null || (cuid != null && !cuid.equals(lease.cuid))) {
            return;
        }
        mLeases.remove(deviceId);
        mReleases.add(deviceId);
        long seconds = (System.currentTimeMillis() - lease.since) / 1000;
        mUsedTime.merge(lease.cuid + "/" + lease.pkg, seconds, Long::sum);
    }

    /**
     * The membership of the token's account, charged the seconds given (the experience time when
     * experience); a member asking for the membership (play) gets a pad session for the game, a
     * charge (also of 0 s) leases nothing. Not a member: EXPERIENCE_EXPIRED.
     */
    private JsonElement memberInfo(String token, String pkg, String cuid, long charge, boolean experience,
                                   boolean play) throws IOException {
        if (token == null || token.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        Member member = null;
        for (Map.Entry<String, Member> entry : mMembers.entrySet()) {
            if (token.equals("t-" + Integer.toHexString(entry.getKey().hashCode()))) {
                member = entry.getValue();
            }
        }
        JsonObject info = new JsonObject();
        if (member == null) {
            info.addProperty("type", "EXPERIENCE_EXPIRED");
            return info;
        }
        if (experience) {
            member.tyTimeRemain = Math.max(0, member.tyTimeRemain - charge);
            if (member.tyTimeRemain == 0 && "EXPERIENCE".equals(member.type)) {
                member.type = "EXPERIENCE_TIME_OUT";
            }
        } else {
            member.timeRemain = Math.max(0, member.timeRemain - charge);
            if (member.timeRemain == 0 && "FORMAL".equals(member.type)) {
                member.type = "FORMAL_TIME_OUT";
            }
        }
        info.addProperty("type", member.type);
        info.addProperty("timeRemain", member.timeRemain);
        info.addProperty("tyTimeRemain", member.tyTimeRemain);
        if (play && ("FORMAL".equals(member.type) || "EXPERIENCE".equals(member.type))) {
            JsonObject device = lease(cuid, pkg);
            if (device != null) {
                info.add("padSession", device);
            }
        }
        return info;
    }
}
