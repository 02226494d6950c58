// Stand-in for the app's server: the app's servers can't be reached here, so this local HTTP server
// (bound to 127.0.0.1 on a free port) answers the home-content requests that the app makes, each
// built from the JSON files of a data folder. Data folder:
//   config.json         the cloud config object (NetConfig), sent with an ETag; 304 on If-None-Match
//   apps.json           array of games (Game.GameDetail fields: id, name, pkg, logo, cover, ...)
//   tabs/<tab>.json     array of the modules of one module tab (LayoutConfig.tabRequest):
//                       {"id", "moduleName", "moduleUi", "sort", "extra", "items": [...]}, where an
//                       item is a game id (the item is made from that game) or a ModuleItemDetail
//                       object (sent as it is)
//   played.json         optional, {"<cuid>": ["<pkg>", ...]}: games a user has played, never
//                       recommended to that user
//   ad.json             optional, the home ad config {"images": [...]}
package com.baidu.yunapp.wk.devserver;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.module.ad.AdRequest;
import com.baidu.yunapp.wk.base.WKServerUrl;
import com.brivitor.sdk.basic.RFSdkConfig;
import com.brivitor.playsdk.api.NetworkRequest;
import com.daldato.optimizer.utils.HttpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.module.base.config.CommonParams;
import common.module.base.util.HashHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server on this machine. Paths follow {@link WKServerUrl} (under its root):
 * <ul>
 * <li>GET api/config: the cloud config (NetConfig)</li>
 * <li>GET wk-module/moduleSetting?tab=N: the modules of tab N (HomeRequest.moduleSetting)</li>
 * <li>GET wk-game/{app key}/apps[?page=P&size=S]: the games, all or page P (from 1) of S
 * (WKGameRequest.requestGameY)</li>
 * <li>GET wk-game/{app key}/appDetail/{id}: one game (WKGameRequest.gameDetail)</li>
 * <li>GET wk-recommend/app/recommend?cuid=C&count=N (signed): the first N games that C has not
 * played (WKGameRequest.requestGameRecommend)</li>
 * <li>GET wk-ad/homeAd: the home ad config (HomeRequest.adRequest)</li>
 * </ul>
 * The files are read at each request, so a change to the data folder holds from the next request
 * on. Use: {@code AppServer server = AppServer.start(dir).pointApp(); ... server.stop();}
 * <p>
 * Each other part of the app adds its requests as a {@link Part} of this package, listed in
 * {@link #mParts}; a part may keep state (a queue, what was sent) for the life of the server.
 */
public final class AppServer {

    /**
     * The requests of one part of the app.
     */
    interface Part {
        /**
         * @return false when the request is not this part's
         */
        boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException;
    }

    private static final Pattern APPS = Pattern.compile("/wk-game/([^/]+)/apps");
    private static final Pattern APP_DETAIL = Pattern.compile("/wk-game/([^/]+)/appDetail/([^/]+)");

    private final File mDataDir;
    private final HttpServer mServer;

    private final List<Part> mParts = new ArrayList<>();

    private boolean mPointed;
    private String mPreviousProperty;
    private String mPreviousGameHost;
    private String[] mPreviousAdHosts;

    private AppServer(File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        // The parts' requests, in the order they are asked:
        mParts.add(new CloudPhonePart(this));
        mParts.add(new UfoPart(this));
        mParts.add(new FilesPart(this));
        mParts.add(new StatsPart(this));
        mParts.add(new SailorPart(this));
        mParts.add(new QueuePart(this));
        mParts.add(new GameBoxPart(this));
        mParts.add(new CloudPlayerPart(this));
        mParts.add(new UpdatePart(this));
        mParts.add(new FeedbackPart(this));
        mParts.add(new RealNamePart(this));
        mParts.add(new VipPart(this));
        mParts.add(new MsgBoxPart(this));
        mParts.add(new VideoPart(this));
        mParts.add(new BoosterPart(this));
        mParts.add(new AdPart(this));
        mParts.add(new RecordPart(this));
    }

    /**
     * The server's part of the given class, null if it has none.
     */
    public <T> T part(Class<T> type) {
        for (Part part : mParts) {
            if (type.isInstance(part)) {
                return type.cast(part);
            }
        }
        return null;
    }

    File dataDir() {
        return mDataDir;
    }

    /**
     * Starts a server on a free port of 127.0.0.1 that answers from the files of dataDir.
     */
    public static AppServer start(File dataDir) throws IOException {
        if (!new File(dataDir, "apps.json").isFile()) {
            throw new IOException("no apps.json in " + dataDir);
        }
        AppServer server = new AppServer(dataDir);
        server.mServer.start();
        return server;
    }

    /**
     * @return the server root, e.g. "http://127.0.0.1:41234/"
     */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * Points the app at this server: sets the system property {@link WKServerUrl#PROP_SERVER}
     * (read when WKServerUrl loads) and calls {@link WKServerUrl#setServer(String)}, and points the
     * cloud-phone SDK's {@link RFSdkConfig#PROP_SERVER} here; the gamebox's ServerUrl.GAME_HOST, its ad
     * hosts (AdRequest.URL, OWN_URL), its upload host (ServerUrl.UPLOAD_HOST), the cloud player
     * SDK's host ({@link NetworkRequest#PROP_HOST}) and the feedback library's
     * (DXBConfig.URL_FEEDBACK) go to their parts. stop()
     * points them back.
     */
    public AppServer pointApp() {
        if (!mPointed) {
            mPreviousProperty = System.getProperty(WKServerUrl.PROP_SERVER);
            mPreviousGameHost = ServerUrl.GAME_HOST;
            mPreviousAdHosts = new String[]{AdRequest.URL, AdRequest.OWN_URL, ServerUrl.UPLOAD_HOST};
            mPointed = true;
        }
        AdRequest.URL = url() + AdPart.UNION;
        AdRequest.OWN_URL = url() + AdPart.OWN + ServerUrl.HTTP_API_APPKEY + ".json";
        ServerUrl.UPLOAD_HOST = url() + RecordPart.ROOT;
        ServerUrl.GAME_HOST = url() + GameBoxPart.ROOT;
        System.setProperty(NetworkRequest.PROP_HOST, url() + CloudPlayerPart.ROOT.substring(0, CloudPlayerPart.ROOT.length() - 1));
        System.setProperty(WKServerUrl.PROP_SERVER, url());
        System.setProperty(RFSdkConfig.PROP_SERVER, url());
        WKServerUrl.setServer(url());
        FeedbackPart.pointLibrary(url());
        return this;
    }

    /**
     * Stops the server and, if pointApp was called, points the app back at its former root.
     */
    public void stop() {
        mServer.stop(0);
        if (mPointed) {
            if (mPreviousProperty == null) {
                System.clearProperty(WKServerUrl.PROP_SERVER);
            } else {
                System.setProperty(WKServerUrl.PROP_SERVER, mPreviousProperty);
            }
            WKServerUrl.setServer(mPreviousProperty != null ? mPreviousProperty : WKServerUrl.DEFAULT_SERVER);
            System.clearProperty(RFSdkConfig.PROP_SERVER);
            ServerUrl.GAME_HOST = mPreviousGameHost;
            AdRequest.URL = mPreviousAdHosts[0];
            AdRequest.OWN_URL = mPreviousAdHosts[1];
            ServerUrl.UPLOAD_HOST = mPreviousAdHosts[2];
            FeedbackPart.pointLibrary(null);
            System.clearProperty(NetworkRequest.PROP_HOST);
            mPointed = false;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            for (Part part : mParts) {
                if (part.handle(exchange, path, query)) {
                    return;
                }
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, null);
                return;
            }
            Matcher apps = APPS.matcher(path);
            Matcher detail = APP_DETAIL.matcher(path);
            if (path.equals("/api/config")) {
                config(exchange);
            } else if (path.equals("/wk-module/moduleSetting")) {
                moduleSetting(exchange, query);
            } else if (apps.matches() && WKServerUrl.HTTP_API_APPKEY.equals(apps.group(1))) {
                apps(exchange, query);
            } else if (detail.matches() && WKServerUrl.HTTP_API_APPKEY.equals(detail.group(1))) {
                appDetail(exchange, detail.group(2));
            } else if (path.equals("/wk-recommend/app/recommend")) {
                recommend(exchange, query);
            } else if (path.equals("/wk-ad/homeAd")) {
                homeAd(exchange);
            } else {
                send(exchange, 404, null);
            }
        } catch (Exception e) {
            send(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    private void config(HttpExchange exchange) throws IOException {
        String body = read("config.json").getAsJsonObject().toString();
        String etag = "\"" + HashHelper.hash(body) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            send(exchange, 304, null);
        } else {
            send(exchange, 200, body);
        }
    }

    private void moduleSetting(HttpExchange exchange, Map<String, String> query) throws IOException {
        String tab = query.get("tab");
        if (tab == null || !tab.matches("\\d+")) {
            send(exchange, 400, null);
            return;
        }
        File file = new File(mDataDir, "tabs/" + tab + ".json");
        List<JsonObject> modules = new ArrayList<>();
        if (file.isFile()) {
            for (JsonElement module : read("tabs/" + tab + ".json").getAsJsonArray()) {
                modules.add(module.getAsJsonObject());
            }
        }
        // Sent in the order of their "sort"; a module without one sorts by its place in the file.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < modules.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparingInt(i -> sort(modules.get(i), i)));

        Map<Integer, JsonObject> games = gamesById();
        long modified = file.lastModified();
        JsonArray configs = new JsonArray();
        for (int position : order) {
            JsonObject module = modules.get(position);
            int moduleId = module.has("id") ? module.get("id").getAsInt() : Integer.parseInt(tab) * 100 + position + 1;
            JsonArray entities = new JsonArray();
            JsonArray items = module.has("items") ? module.getAsJsonArray("items") : new JsonArray();
            for (JsonElement item : items) {
                JsonObject detail;
                if (item.isJsonPrimitive()) {
                    JsonObject game = games.get(item.getAsInt());
                    if (game == null) {
                        continue;
                    }
                    detail = gameItem(game);
                } else {
                    detail = item.getAsJsonObject();
                }
                JsonObject entity = new JsonObject();
                entity.addProperty("id", moduleId * 1000 + entities.size() + 1);
                entity.addProperty("moduleConfigId", moduleId);
                entity.addProperty("sort", entities.size() + 1);
                entity.addProperty("fieldValue", detail.toString());
                entity.addProperty("createTime", modified);
                entity.addProperty("createdBy", "server-data");
                entity.addProperty("updateTime", modified);
                entity.addProperty("updatedBy", "server-data");
                entities.add(entity);
            }
            JsonObject infoList = new JsonObject();
            infoList.addProperty("count", entities.size());
            infoList.add("moduleInfoEntityList", entities);

            JsonObject config = new JsonObject();
            config.addProperty("extra", module.has("extra") ? module.get("extra").getAsString() : "");
            config.add("moduleInfoListDto", infoList);
            config.addProperty("moduleName", module.get("moduleName").getAsString());
            config.addProperty("moduleTab", Integer.parseInt(tab));
            config.addProperty("moduleUi", module.get("moduleUi").getAsInt());
            config.addProperty("sort", sort(module, position));
            configs.add(config);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", configs.size());
        data.add("moduleConfigList", configs);
        send(exchange, 200, envelope(data).toString());
    }

    private static int sort(JsonObject module, int position) {
        return module.has("sort") ? module.get("sort").getAsInt() : position + 1;
    }

    /**
     * The module item of a game: what the module views show of it; the app adds the full game
     * (its "yunapp") from its own game list.
     */
    private static JsonObject gameItem(JsonObject game) {
        JsonObject item = new JsonObject();
        item.addProperty("type", 0);
        item.addProperty("id", game.get("id").getAsInt());
        item.addProperty("name", text(game, "name"));
        item.addProperty("icon", text(game, "logo"));
        item.addProperty("cover", text(game, "cover"));
        item.addProperty("score", text(game, "score"));
        item.addProperty("tag", text(game, "tags"));
        item.addProperty("brief", text(game, "brief"));
        item.addProperty("updateTime", game.has("updateTime") ? game.get("updateTime").getAsString() : "");
        return item;
    }

    private void apps(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonArray all = read("apps.json").getAsJsonArray();
        JsonArray apps = all;
        if (query.containsKey("size")) {
            int size;
            int page;
            try {
                size = Integer.parseInt(query.get("size"));
                page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            } catch (NumberFormatException e) {
                send(exchange, 400, null);
                return;
            }
            if (size < 1 || page < 1) {
                send(exchange, 400, null);
                return;
            }
            apps = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                apps.add(all.get(i));
            }
        }
        JsonObject body = new JsonObject();
        body.add("apps", apps);
        send(exchange, 200, body.toString());
    }

    private void appDetail(HttpExchange exchange, String id) throws IOException {
        JsonObject game = null;
        if (id.matches("-?\\d+")) {
            game = gamesById().get(Integer.parseInt(id));
        }
        if (game == null) {
            send(exchange, 404, null);
        } else {
            send(exchange, 200, game.toString());
        }
    }

    private void recommend(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!signed(query)) {
            send(exchange, 403, null);
            return;
        }
        String cuid = query.get("cuid");
        int count;
        try {
            count = Integer.parseInt(query.get("count"));
        } catch (NumberFormatException e) {
            send(exchange, 400, null);
            return;
        }
        Set<String> played = new HashSet<>();
        if (new File(mDataDir, "played.json").isFile()) {
            JsonElement pkgs = read("played.json").getAsJsonObject().get(cuid);
            if (pkgs != null) {
                for (JsonElement pkg : pkgs.getAsJsonArray()) {
                    played.add(pkg.getAsString());
                }
            }
        }
        JsonArray infos = new JsonArray();
        for (JsonElement game : read("apps.json").getAsJsonArray()) {
            String pkg = text(game.getAsJsonObject(), "pkg");
            if (infos.size() >= count) {
                break;
            }
            if (!pkg.isEmpty() && !played.contains(pkg)) {
                JsonObject info = new JsonObject();
                info.addProperty("pkgName", pkg);
                infos.add(info);
            }
        }
        JsonObject response = new JsonObject();
        response.add("gameInfos", infos);
        JsonObject body = new JsonObject();
        body.add("response", response);
        send(exchange, 200, body.toString());
    }

    private void homeAd(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonObject();
        JsonArray images = new JsonArray();
        if (new File(mDataDir, "ad.json").isFile()) {
            JsonElement list = read("ad.json").getAsJsonObject().get("images");
            if (list != null) {
                images = list.getAsJsonArray();
            }
        }
        body.add("images", images);
        send(exchange, 200, body.toString());
    }

    /**
     * Checks a request signed by HttpUtils.buildSignedParams: "s" is the MD5 of the other query
     * parameters, sorted by name, each name followed by its value ("-" when empty), followed by the
     * secret of the request's "appkey".
     */
    static boolean signed(Map<String, String> query) {
        String sign = query.get("s");
        String secret = secrets().get(query.get("appkey"));
        if (sign == null || secret == null) {
            return false;
        }
        TreeMap<String, String> ordered = new TreeMap<>(query);
        ordered.remove("s");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : ordered.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue().isEmpty() ? "-" : entry.getValue());
        }
        text.append(secret);
        return sign.equals(HashHelper.hash(text.toString()));
    }

    /**
     * The app keys the app signs with, and their secrets.
     */
    private static Map<String, String> secrets() {
        Map<String, String> secrets = new LinkedHashMap<>();
        secrets.put(CommonParams.getDefaultAppKey(), CommonParams.getDefaultAppSecret());
        secrets.put(ServerUrl.HTTP_API_APPKEY, ServerUrl.HTTP_API_APPSECRET);
        if (HttpUtils.getAppKey() != null && HttpUtils.getAppSecret() != null) {
            secrets.put(HttpUtils.getAppKey(), HttpUtils.getAppSecret());
        }
        return secrets;
    }

    private Map<Integer, JsonObject> gamesById() throws IOException {
        Map<Integer, JsonObject> games = new LinkedHashMap<>();
        for (JsonElement game : read("apps.json").getAsJsonArray()) {
            games.put(game.getAsJsonObject().get("id").getAsInt(), game.getAsJsonObject());
        }
        return games;
    }

    static JsonObject envelope(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.add("data", data);
        body.addProperty("message", "success");
        body.addProperty("status", 200);
        body.addProperty("timestamp", System.currentTimeMillis());
        return body;
    }

    JsonElement read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text);
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * The query's parameters, URL-decoded as UTF-8; for a repeated name the last value is kept.
     */
    static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String param : rawQuery.split("&")) {
            if (param.isEmpty()) {
                continue;
            }
            int eq = param.indexOf('=');
            String name = eq >= 0 ? param.substring(0, eq) : param;
            String value = eq >= 0 ? param.substring(eq + 1) : "";
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /**
     * The request's body as UTF-8 text ("" when it has none).
     */
    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
