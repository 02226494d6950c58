// Stand-in for the cloud player SDK's server (PlaySDKManager's library check and download), part
// of the app's server replacement AppServer. The native player library can't be had here: the
// library it serves is this machine's own empty native library (the JDK's libsyslookup), which
// loads and does nothing; the player itself is the stand-in com.gc.brivitor.Player.
package com.baidu.yunapp.wk.devserver;

import com.brivitor.playsdk.PlaySDKManager;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * <ul>
 * <li>GET {@value #ROOT}sdk/checkLib?appkey&amp;auth_ver&amp;bodyParams&amp;nonce[&amp;dc&amp;sc]&amp;sign: checks the
 * signature (MD5 of the query before "&amp;sign=" and the app secret) and reads the body (DES with
 * the secret's first 8 bytes, Base64); answers {"resultCode": 0, "resultInfo": MD5 of the library
 * zip, "zipAddress"} for a known "originType", else resultCode 1; a bad signature gets 403</li>
 * <li>GET {@value #ROOT}lib/&lt;originType&gt;.zip: the library zip (libredfinger_qn.so)</li>
 * </ul>
 */
public final class CloudPlayerPart implements AppServer.Part {
    public static final String ROOT = "brivitor/";

    private final AppServer mServer;
    private int mChecks;

    CloudPlayerPart(AppServer server) {
        mServer = server;
    }

    /**
     * @return how many library checks were answered
     */
    public synchronized int checks() {
        return mChecks;
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/" + ROOT + "sdk/checkLib")) {
            String raw = exchange.getRequestURI().getRawQuery();
            int at = raw == null ? -1 : raw.lastIndexOf("&sign=");
            if (at < 0 || !md5(raw.substring(0, at) + PlaySDKManager.S).equals(raw.substring(at + 6))) {
                AppServer.send(exchange, 403, null);
                return true;
            }
            JsonObject answer = new JsonObject();
            String originType = null;
            try {
                originType = new org.json.JSONObject(decrypt(query.get("bodyParams"))).optString("originType");
            } catch (Exception e) {
                // unreadable body: no library
            }
            if (PlaySDKManager.ORIGIN_TYPE64.equals(originType) || PlaySDKManager.ORIGIN_TYPE32.equals(originType)) {
                answer.addProperty("resultCode", 0);
                answer.addProperty("resultInfo", md5(libraryZip()));
                answer.addProperty("zipAddress", mServer.url() + ROOT + "lib/" + originType + ".zip");
            } else {
                answer.addProperty("resultCode", 1);
            }
            synchronized (this) {
                mChecks++;
            }
            AppServer.send(exchange, 200, answer.toString());
            return true;
        }
        if (path.startsWith("/" + ROOT + "lib/") && path.endsWith(".zip")) {
            byte[] zip = libraryZip();
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
            return true;
        }
        return false;
    }

    private static String decrypt(String text) throws Exception {
        byte[] key = new byte[8];
        byte[] secret = PlaySDKManager.S.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(secret, 0, key, 0, Math.min(8, secret.length));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] libraryZip() throws IOException {
        File library = new File(System.getProperty("java.home"), "lib/" + System.mapLibraryName("syslookup"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(PlaySDKManager.RED_FINGER_LIB_SO);
            entry.setTime(library.lastModified());
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(library.toPath()));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
