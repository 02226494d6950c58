/*
 * Gathers pending events from the stores listed in uploadPending, merges them into one JSON array
 * and sends them through HttpSender as a length-prefixed binary body. Rows are deleted only after
 * the send reports success. tryUpload checks StatUtils.isReportDue first, and uploadPending checks
 * connectivity, then dumps each store under a shared cap of 1000 events. The nested Uploader
 * builds an encrypted header from the key name plus time, client, device and lc info. After a
 * successful send the report is marked, and depending on getReportTimes another tryUpload may be
 * scheduled.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.common.HttpSender;
import app.common.TaskScheduler;
import app.common.TokenManager;
import app.info.LcInfoUtils;
import app.report.EventDatabase.DumpResult;
import app.settings.DeviceUtils2;
import app.settings.Logger;
import app.stats.StatsFlusher;

import com.daldato.dxservice.stat.StatUtils;
import com.daldato.dxservice.utils.CommonUtils;
import com.daldato.library.dxbase.DXBConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventReporter {
    public final Context context;
    public final Uploader uploader;
    /**
     * Caches one EventDatabase per store type, so the dump pass and the removal pass after upload
     * act on the same instance.
     */
    public final StoreRegistry stores;

    public EventReporter(Context context) {
        this.context = context;
        this.stores = new StoreRegistry(this.context);
        this.uploader = new Uploader(this.context);
    }

    /**
     * Copies each element of more onto the end of target, in order; more itself is left unchanged.
     */
    public final void appendAll(JSONArray target, JSONArray more) throws JSONException {
        for (int i = 0; i < more.length(); i++) {
            target.put(more.get(i));
        }
    }

    /**
     * Returns false without touching the network when no report is due; otherwise returns what
     * uploadPending returns, so true can also mean there was nothing to send.
     */
    public boolean tryUpload() {
        return !StatUtils.isReportDue(this.context) ? false : uploadPending();
    }

    /**
     * Returns false when offline or when the send fails; no rows are removed in either case, so
     * the same events are dumped again on the next attempt.
     */
    public final boolean uploadPending() {
        if (!CommonUtils.isNetworkConnected(this.context)) {
            if (DXBConfig.SHOULD_LOG) {
                Logger.info("Network is unavailable!");
            }
            return false;
        }
        String[] storeTypes = new String[]{"d", "i", "r", "o"};
        // Budget shared across all stores: each kept dump subtracts its event count, so 700 events
        // from the first store leave 300 for the next, and the loop stops once the budget is zero
        // or below.
        int capacity = 1000;
        String targetKeyName = null;
        Map<String, DumpResult> results = new HashMap();
        for (String type : storeTypes) {
            if (capacity <= 0) {
                break;
            }
            // A store is read only when its preferences file holds a pk value; the first pk found
            // becomes the key name that the whole upload is sent under.
            String keyName = this.context.getSharedPreferences(type, Context.MODE_PRIVATE).getString("pk", null);
            if (keyName != null) {
                if (targetKeyName == null) {
                    targetKeyName = keyName;
                }
                EventDatabase store = this.stores.getStore(type);
                // Busy stores are skipped for this round rather than waited on.
                if (!store.isBusy()) {
                    store.open();
                    try {
                        DumpResult result = store.dump(capacity);
                        if (result != null) {
                            // A dump from a store whose pk differs from the first one is neither
                            // counted nor kept, so its rows stay in that store; only events
                            // sharing one key go into a single request.
                            if (result.getEvents().length() > 0 && targetKeyName.equals(keyName)) {
                                capacity -= result.getEvents().length();
                                results.put(type, result);
                            }
                        }
                    } finally {
                        // Closing in finally releases the store even when dump throws.
                        store.close();
                    }
                }
            }
        }
        // Returns true when nothing qualified, so an empty round counts as success, but
        // StatUtils.markReported is not called.
        if (results.size() == 0) {
            if (CommonUtils.LOGD_ENABLED) {
                Log.d("stat.EventReporter", "There is no data to upload!");
            }
            return true;
        }
        JSONArray merged = new JSONArray();
        // The order of events in merged follows HashMap iteration, not the order of storeTypes.
        for (String type : results.keySet()) {
            DumpResult dumpResult = results.get(type);
            try {
                appendAll(merged, dumpResult.getEvents());
            } catch (JSONException e) {
                if (CommonUtils.LOGE_ENABLED) {
                    Log.e("stat.EventReporter", "Failed to add dumpResult!", e);
                }
            }
        }
        // The key name is passed as gridToken and the merged JSON text as clientId; upload
        // compresses the latter as the request payload.
        if (!this.uploader.upload(targetKeyName, merged.toString())) {
            return false;
        }
        if (DXBConfig.SHOULD_LOG) {
            Logger.info("tryUpload result success");
        }
        // Removal runs only after a successful send and deletes exactly the keys each dump
        // reported, so events added to a store since the dump are kept.
        for (String type : results.keySet()) {
            EventDatabase store = this.stores.getStore(type);
            store.open();
            try {
                store.remove(results.get(type).getKeys());
            } finally {
                store.close();
            }
        }
        StatUtils.markReported(this.context);
        long delay = 0;
        // A report count of 1 schedules the next try after 65 seconds (60000 + 5000 ms), and a
        // count of 2 after 605 seconds; any other value schedules nothing.
        switch (CommonUtils.getReportTimes(this.context)) {
            case 1:
                delay = 60000;
                break;
            case 2:
                delay = 600000;
                break;
        }
        if (delay != 0) {
            TaskScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    EventReporter.this.tryUpload();
                }
            }, delay + 5000);
        }
        return true;
    }

    /**
     * Big-endian encoding, so 258 gives {0, 0, 1, 2}; this serves as the 4-byte length prefix of
     * the upload body.
     */
    public static byte[] intToBytes(int i) {
        byte[] result = new byte[4];
        result[3] = (byte) (i & 255);
        result[2] = (byte) ((i >> 8) & 255);
        result[1] = (byte) ((i >> 16) & 255);
        result[0] = (byte) ((i >> 24) & 255);
        return result;
    }

    /**
     * Inner class, so each instance holds a reference to its EventReporter; each upload call
     * builds and sends one request.
     */
    public class Uploader {
        public final TokenManager tokenSource;
        public final Context context;

        public Uploader(Context context) {
            this.tokenSource = TokenManager.getInstance(context);
            this.context = context;
        }

        /**
         * Encrypts the token with the secret key and then URL-encodes it as UTF-8; if that
         * encoding fails, the unencoded cipher text is returned instead.
         */
        public final String urlEncode(String token) {
            String result = Crypto.encrypt(token, KeyProvider.getSecretKey());
            try {
                return URLEncoder.encode(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (DXBConfig.SHOULD_LOG) {
                    Logger.error(e.getMessage());
                }
                return result;
            }
        }

        /**
         * Fills header with the plain key under a and its public-key cipher under b, and puts
         * under c an encrypted JSON of time, client, device and lc info.
         */
        public final void buildHeader(JSONObject header, String key) throws JSONException {
            String cipher = Crypto.encryptWithPublicKey(KeyProvider.getPublicKey(), key);
            if (CommonUtils.LOGD_ENABLED) {
                Log.d("stat.EventReporter", "pub = " + key);
                Log.d("stat.EventReporter", "cipher = " + cipher);
            }
            header.put("a", key);
            header.put("b", cipher);
            JSONObject infoJson = new JSONObject();
            Calendar cal = Calendar.getInstance();
            // The time zone ID is included only when its raw offset differs from
            // StatUtils.defaultTimeZone.
            if (cal.getTimeZone().getRawOffset() != StatUtils.defaultTimeZone.getRawOffset()) {
                infoJson.put("c", cal.getTimeZone().getID());
            }
            infoJson.put("d", StatUtils.formatTime(cal.getTimeInMillis()));
            infoJson.put("e", StatUtils.getClientInfo());
            infoJson.put("f", DeviceUtils2.getDeviceInfo(this.context));
            infoJson.put("g", LcInfoUtils.getLcInfo(this.context));
            header.put("c", Crypto.encrypt(infoJson.toString(), KeyProvider.getSecretKey()));
        }

        /**
         * Returns false without sending when lc info is empty, when the token or key name is
         * blank, when the upload URL is blank, or when building the header or compressing fails.
         */
        public boolean upload(String gridToken, String clientId) {
            if (TextUtils.isEmpty(LcInfoUtils.getLcInfo(this.context))) {
                if (CommonUtils.LOGI_ENABLED) {
                    Log.i("stat.EventReporter", "No lc info!");
                }
                return false;
            }
            String token = this.tokenSource.getToken();
            // The flush runs before the token and key checks, so it happens even when the send is
            // later abandoned.
            StatsFlusher.getInstance(this.context).flush();
            if (CommonUtils.LOGI_ENABLED) {
                Log.i("stat.EventReporter", "Try to upload with token");
            }
            if (token != null && token.trim().length() != 0 && gridToken != null && gridToken.trim().length() != 0) {
                String url = CommonUtils.getUploadUrl("data", this.context);
                if (url == null || url.trim().length() == 0) {
                    return false;
                }
                JSONObject header = new JSONObject();
                try {
                    buildHeader(header, gridToken);
                } catch (JSONException e) {
                    if (CommonUtils.LOGE_ENABLED) {
                        Log.e("stat.EventReporter", "Can not generate the header.", e);
                    }
                    return false;
                }
                byte[] contentByte;
                try {
                    byte[] gridTokenByte = StatUtils.zip(header.toString());
                    byte[] compress = StatUtils.zip(clientId);
                    // Body layout is a 4-byte header length, the compressed header, then the
                    // compressed payload; a 120-byte header and a 900-byte payload give 1024
                    // bytes, with the payload starting at offset 124.
                    byte[] headerInfo = new byte[((gridTokenByte.length + compress.length) + 4)];
                    byte[] headerInfoLen = EventReporter.intToBytes(gridTokenByte.length);
                    System.arraycopy(headerInfoLen, 0, headerInfo, 0, 4);
                    contentByte = headerInfo;
                    System.arraycopy(gridTokenByte, 0, contentByte, 4, gridTokenByte.length);
                    System.arraycopy(compress, 0, contentByte, gridTokenByte.length + 4, compress.length);
                } catch (Exception e) {
                    if (CommonUtils.LOGE_ENABLED) {
                        Log.e("stat.EventReporter", "Can not zip the data.", e);
                    }
                    return false;
                }
                Map<String, String> params = new HashMap();
                params.put("token", urlEncode(token));
                // Returns the sender's result directly; the encrypted token goes in the token
                // parameter rather than in the body.
                return new HttpSender().send(this.context, url, contentByte, params, "DXCoreService", 69634);
            }
            return false;
        }
    }
}
