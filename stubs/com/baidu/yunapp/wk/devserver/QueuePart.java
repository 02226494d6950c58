// Stand-in for the cloud-game server's queue (ServerUrl.GAME_HOST + "queue/..."), part of the app's
// server replacement AppServer. It keeps one queue of players waiting for a device of GameBoxPart's
// pool, behind the players of other apps that gamebox/queue.json names ({"ahead": n}). The queue
// moves one place at each query of a player; a player at the front gets the next free device.
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET {@value #ROOT}join|query|accelerate|exit?pkg&amp;ping&amp;cuid, each answering {"response":
 * {"status": "queuing" | "has_device" | "no_queue", "queueRanking", "queueWaitTime" (minutes),
 * "device" (with has_device)}}. A speed-up moves the player {@value #ACCELERATE_PLACES} places up.
 */
public final class QueuePart implements AppServer.Part {
    public static final String ROOT = "gamebox/queue/";
    public static final int MINUTES_PER_PLACE = 2;
    public static final int ACCELERATE_PLACES = 3;

    /** A player in the queue: how many wait ahead of them. */
    private static final class Place {
        String pkg;
        int ahead;
        JsonObject device;
    }

    private final AppServer mServer;
    private final Map<String, Place> mQueue = new LinkedHashMap<>();
    private final List<String> mRequests = new ArrayList<>();

    QueuePart(AppServer server) {
        mServer = server;
    }

    /**
     * @return the queue requests so far ("join", "query", ...), oldest first
     */
    public List<String> requests() {
        synchronized (lock()) {
            return new ArrayList<>(mRequests);
        }
    }

    /**
     * The queue and the device pool go under one lock, GameBoxPart's.
     */
    private Object lock() {
        return mServer.part(GameBoxPart.class);
    }

    /**
     * @return the players of this app waiting without a device
     */
    public int waiting() {
        synchronized (lock()) {
            int count = 0;
            for (Place place : mQueue.values()) {
                if (place.device == null) {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.startsWith("/" + ROOT)) {
            return false;
        }
        String action = path.substring(ROOT.length() + 1);
        String cuid = query.get("cuid");
        JsonObject response;
        synchronized (lock()) {
            mRequests.add(action);
            response = answer(action, cuid, query.get("pkg"));
        }
        if (response == null) {
            AppServer.send(exchange, 404, null);
        } else {
            JsonObject body = new JsonObject();
            body.add("response", response);
            AppServer.send(exchange, 200, body.toString());
        }
        return true;
    }

    private JsonObject answer(String action, String cuid, String pkg) throws IOException {
        Place place = mQueue.get(cuid);
        switch (action) {
            case "join":
                place = new Place();
                place.pkg = pkg;
                place.ahead = others() + waiting();
                mQueue.put(cuid, place);
                return status(cuid, place);
            case "query":
                if (place != null && place.device == null && place.ahead > 0) {
                    place.ahead--;
                }
                return status(cuid, place);
            case "accelerate":
                if (place != null && place.device == null) {
                    place.ahead = Math.max(0, place.ahead - ACCELERATE_PLACES);
                }
                return status(cuid, place);
            case "exit":
                mQueue.remove(cuid);
                return status(cuid, null);
            default:
                return null;
        }
    }

    /**
     * The player's place; at the front a free device is leased to them.
     */
    private JsonObject status(String cuid, Place place) throws IOException {
        JsonObject status = new JsonObject();
        if (place == null) {
            status.addProperty("status", "no_queue");
            return status;
        }
        GameBoxPart devices = mServer.part(GameBoxPart.class);
        if (place.device == null && place.ahead == 0 && devices.freeDevices() > 0) {
            place.device = devices.lease(cuid, place.pkg);
        }
        status.addProperty("status", place.device != null ? "has_device" : "queuing");
        status.addProperty("queueRanking", place.ahead + 1);
        status.addProperty("queueWaitTime", (place.ahead + 1) * MINUTES_PER_PLACE);
        if (place.device != null) {
            status.add("device", place.device);
            mQueue.remove(cuid);
        }
        return status;
    }

    private int others() throws IOException {
        if (!new File(mServer.dataDir(), "gamebox/queue.json").isFile()) {
            return 0;
        }
        JsonObject queue = mServer.read("gamebox/queue.json").getAsJsonObject();
        return queue.has("ahead") ? queue.get("ahead").getAsInt() : 0;
    }
}
