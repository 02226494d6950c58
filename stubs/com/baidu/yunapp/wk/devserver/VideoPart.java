// Stand-in for the app's video server, part of the app's server replacement AppServer. Data:
//   video/videos.json        array of videos (VideoModel fields: id, title, videoUrl, coverImageUrl,
//                            videoDuration, videoTag, gamePkgName, gameName, videoViewCount,
//                            likeCount)
//   video/daily/<tag><date>.json   the daily list of a tag (yx, dm, gx) for a date (yyyy-MM-dd),
//                            {"videoList": [{"vid", "title", "videoUrl", "coverUrl", "duration"}]}
//   video/ads.json           optional, {"<vid>": {the ad of that video: "actionRule", "logId"}}
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <ul>
 * <li>GET wk-video/wk-video/topId: {"response": {"topId"}}, the newest video id</li>
 * <li>GET wk-video/wk-video/list?size&pivot&desc: {"response": {"videos"}}, up to size videos
 * below the pivot id, newest first (desc=true), or above it, oldest first</li>
 * <li>GET wk-video/wk-video/pkgList?pkg&size&pivot&newer&desc: the same for one game's videos:
 * above the pivot (newer=true) or up to it; a pivot below 0 counts from the newest</li>
 * <li>GET wk-video/wk-video/like?id&like: likes or unlikes a video, {"response": {"likeCount"}}</li>
 * <li>GET wk-video/wk-video/view?id: counts a view, {"response": {"viewCount"}}</li>
 * <li>GET wk-video/list/{tag}{yyyy-MM-dd}: the daily list of that tag and date, 404 when none</li>
 * <li>GET wk-video/wk-video/getScheme?cuid&vid: the ad shown with video vid, in the envelope</li>
 * <li>POST wk-video/wk-video/watchVideo {"videoTime": seconds}: adds to the watch time</li>
 * </ul>
 * Likes and views start from the data's counts and are kept for the life of the server.
 */
public final class VideoPart implements AppServer.Part {

    private static final String API = "/wk-video/wk-video/";
    private static final String DAILY = "/wk-video/list/";

    private final AppServer mServer;
    private final Map<Integer, Integer> mLikes = new HashMap<>();
    private final Map<Integer, Integer> mViews = new HashMap<>();
    private final List<String> mLikeRequests = Collections.synchronizedList(new ArrayList<>());
    private final Set<Integer> mLiked = new HashSet<>();
    private long mWatchSeconds;

    VideoPart(AppServer server) {
        mServer = server;
    }

    /**
     * The like requests taken so far, oldest first, each "id:like".
     */
    public List<String> likeRequests() {
        return new ArrayList<>(mLikeRequests);
    }

    public synchronized long watchSeconds() {
        return mWatchSeconds;
    }

    /**
     * The views counted so far for a video, beyond its data.
     */
    public synchronized int views(int id) {
        return mViews.getOrDefault(id, 0);
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.startsWith(DAILY) && "GET".equals(exchange.getRequestMethod())) {
            File list = new File(mServer.dataDir(), "video/daily/" + path.substring(DAILY.length()) + ".json");
            if (!list.isFile() || path.contains("..")) {
                AppServer.send(exchange, 404, null);
            } else {
                AppServer.send(exchange, 200, mServer.read("video/daily/" + list.getName()).toString());
            }
            return true;
        }
        if (!path.startsWith(API)) {
            return false;
        }
        String api = path.substring(API.length());
        switch (api) {
            case "topId": {
                int top = -1;
                for (JsonObject video : videos()) {
                    top = Math.max(top, id(video));
                }
                JsonObject response = new JsonObject();
                response.addProperty("topId", top);
                sendResponse(exchange, response);
                return true;
            }
            case "list":
                sendVideos(exchange, page(videos(), query, false));
                return true;
            case "pkgList": {
                List<JsonObject> games = new ArrayList<>();
                for (JsonObject video : videos()) {
                    if (AppServer.text(video, "gamePkgName").equals(query.get("pkg"))) {
                        games.add(video);
                    }
                }
                sendVideos(exchange, page(games, query, true));
                return true;
            }
            case "like":
                like(exchange, query);
                return true;
            case "view": {
                int id = Integer.parseInt(query.getOrDefault("id", "-1"));
                JsonObject video = find(id);
                if (video == null) {
                    AppServer.send(exchange, 404, null);
                    return true;
                }
                int views;
                synchronized (this) {
                    views = mViews.merge(id, 1, Integer::sum);
                }
                JsonObject response = new JsonObject();
                response.addProperty("viewCount", video.get("videoViewCount").getAsInt() + views);
                sendResponse(exchange, response);
                return true;
            }
            case "getScheme": {
                JsonElement ad = null;
                if (new File(mServer.dataDir(), "video/ads.json").isFile()) {
                    ad = mServer.read("video/ads.json").getAsJsonObject().get(query.getOrDefault("vid", ""));
                }
                if (ad == null) {
                    AppServer.send(exchange, 404, null);
                } else {
                    AppServer.send(exchange, 200, AppServer.envelope(ad).toString());
                }
                return true;
            }
            case "watchVideo": {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    return false;
                }
                JsonObject body = JsonParser.parseString(AppServer.body(exchange)).getAsJsonObject();
                synchronized (this) {
                    mWatchSeconds += body.get("videoTime").getAsLong();
                }
                AppServer.send(exchange, 200, AppServer.envelope(new JsonObject()).toString());
                return true;
            }
            default:
                return false;
        }
    }

    private void like(HttpExchange exchange, Map<String, String> query) throws IOException {
        int id = Integer.parseInt(query.getOrDefault("id", "-1"));
        boolean like = Boolean.parseBoolean(query.get("like"));
        JsonObject video = find(id);
        if (video == null) {
            AppServer.send(exchange, 404, null);
            return;
        }
        mLikeRequests.add(id + ":" + like);
        int likes;
        synchronized (this) {
            // One like per video from this user: a second like or an unlike without one changes
            // nothing.
            if (like ? mLiked.add(id) : mLiked.remove(id)) {
                mLikes.merge(id, like ? 1 : -1, Integer::sum);
            }
            likes = mLikes.getOrDefault(id, 0);
        }
        JsonObject response = new JsonObject();
        JsonElement base = video.get("likeCount");
        response.addProperty("likeCount", (base == null ? 0 : base.getAsInt()) + likes);
        sendResponse(exchange, response);
    }

    /**
     * Up to size videos around the pivot: below it newest first (desc) or above it oldest first;
     * with upTo, "below" includes the pivot and a pivot below 0 counts from the newest.
     */
    private static List<JsonObject> page(List<JsonObject> videos, Map<String, String> query, boolean pkg) {
        int size = Integer.parseInt(query.getOrDefault("size", "10"));
        int pivot = Integer.parseInt(query.getOrDefault("pivot", "-1"));
        boolean desc = Boolean.parseBoolean(query.get("desc"));
        boolean above = pkg ? Boolean.parseBoolean(query.get("newer")) : !desc;
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject video : videos) {
            int id = id(video);
            boolean in = above ? id > pivot : (pkg && pivot < 0) || (pkg ? id <= pivot : id < pivot);
            if (in) {
                chosen.add(video);
            }
        }
        // Nearest to the pivot first, then the page is put in the order asked for.
        chosen.sort(Comparator.comparingInt(video -> above ? id(video) : -id(video)));
        List<JsonObject> result = new ArrayList<>(chosen.subList(0, Math.min(size, chosen.size())));
        result.sort(Comparator.comparingInt(video -> desc ? -id(video) : id(video)));
        return result;
    }

    private List<JsonObject> videos() throws IOException {
        List<JsonObject> videos = new ArrayList<>();
        if (new File(mServer.dataDir(), "video/videos.json").isFile()) {
            for (JsonElement video : mServer.read("video/videos.json").getAsJsonArray()) {
                videos.add(video.getAsJsonObject());
            }
        }
        return videos;
    }

    private JsonObject find(int id) throws IOException {
        for (JsonObject video : videos()) {
            if (id(video) == id) {
                return video;
            }
        }
        return null;
    }

    private static int id(JsonObject video) {
        return video.get("id").getAsInt();
    }

    private void sendVideos(HttpExchange exchange, List<JsonObject> videos) throws IOException {
        JsonArray array = new JsonArray();
        for (JsonObject video : videos) {
            JsonObject copy = video.deepCopy();
            synchronized (this) {
                JsonElement base = video.get("likeCount");
                copy.addProperty("likeCount", (base == null ? 0 : base.getAsInt()) + mLikes.getOrDefault(id(video), 0));
            }
            array.add(copy);
        }
        JsonObject response = new JsonObject();
        response.add("videos", array);
        sendResponse(exchange, response);
    }

    private static void sendResponse(HttpExchange exchange, JsonObject response) throws IOException {
        JsonObject body = new JsonObject();
        body.add("response", response);
        AppServer.send(exchange, 200, body.toString());
    }
}
