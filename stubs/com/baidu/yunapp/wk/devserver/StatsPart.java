// Stand-in for the app's report server (EventReporter's uploads), part of the app's server
// replacement AppServer. It holds the private half of the key pair whose public half is
// app.report.KeyProvider's (generated for this replacement).
package com.baidu.yunapp.wk.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

/**
 * POST stats/data?token=T: a report, 4 bytes of the zipped header's length, the zipped header
 * {"a": key, "b": key encrypted with the server's public key, "c": client info} and the zipped
 * events (a JSON array). A header whose "b" is not "a" gets 403, a body that can't be read 400;
 * else the events are kept, in the order sent.
 */
public final class StatsPart implements AppServer.Part {

    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMwLXY5k2DmmwYlM8H0CMKtc+XZIO/mkz7SJ4fZdp9ZuwG8feQ9mNdXxRiclW/UYNy56u4gd2L4KOWgiDGgdUlf7VkvN0rg2JoAT3YETrtOOg6uCURG1tmQBb3BlYxJLQOHY6GlxsXiAQAR0ABl0//r35531wTOQ0lmnOkn1hit/AgMBAAECgYAEV92W8ViU6ZLHDGc2EfzdOO5qcSEtsC9npWO07ctryhG4i8/03vUYZ7lZjfcGIYzTJXOmcxQw/2C3cboX4T/ma8vOlGBloJSULtITpidL40S0liGMYuAXnw7ok7hKMEbJjCkkXmrhDmWFmGXTJ/1YglfdhrVBuq8D/PK9oeLAcQJBAOysBcgWCGYVA/r/b3QhlXjFbCe1e2cA2gUIZiY0PBdQTKdIUe/wGZ7CuXfR/Y5srL0CknC3MKe7jhnM6YkauDkCQQDctTcfzNXN1A0uqGWhNp31Vgn7VwrCmevFQGLEnvrNLVuUmHh7eG3g1TJovhCOlK6hl89n5oNhVirNVuGvVNF3AkEA6aVNs+Eke3rFyjYAFrrM8ESeaHk+kUqC8bL//TlWFYH9mqvH0ELNWDFOnh6d3cwloBb48PO4we5j886awvKw6QJABYlWNKoCwwMKwZzfz8d69uiNn4xzbKZHz87pq10BlZwJrBSXESHYP8eZWB9McwcvykXwof6aVRrAQB5p0ughyQJBAIWWXjkGfljFM8fYSuSf7z38QPguzQ8JzxS+rVXH60A4IAffM7tBP3mmsdWGurulV/ovYPEulqAdQLUpeZ1vSEs=";

    private final List<JsonObject> mEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mKeys = Collections.synchronizedList(new ArrayList<>());

    StatsPart(AppServer server) {
    }

    /**
     * The events taken so far, oldest first.
     */
    public List<JsonObject> events() {
        return new ArrayList<>(mEvents);
    }

    /**
     * The key ("a") of each report taken, in order.
     */
    public List<String> keys() {
        return new ArrayList<>(mKeys);
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equals("/stats/data") || !"POST".equals(exchange.getRequestMethod())) {
            return false;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonObject header;
        JsonArray events;
        try {
            int length = ByteBuffer.wrap(body, 0, 4).getInt();
            header = JsonParser.parseString(unzip(body, 4, length)).getAsJsonObject();
            events = JsonParser.parseString(unzip(body, 4 + length, body.length - 4 - length)).getAsJsonArray();
        } catch (RuntimeException e) {
            AppServer.send(exchange, 400, null);
            return true;
        }
        String key = AppServer.text(header, "a");
        if (query.get("token") == null || key.isEmpty() || !key.equals(decrypt(AppServer.text(header, "b")))) {
            AppServer.send(exchange, 403, null);
            return true;
        }
        mKeys.add(key);
        for (JsonElement event : events) {
            mEvents.add(event.getAsJsonObject());
        }
        AppServer.send(exchange, 200, "{\"code\":0}");
        return true;
    }

    private static String unzip(byte[] data, int offset, int length) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data, offset, length))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String decrypt(String cipherText) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
