/*
 * Searches the codec list for a hardware H.264 decoder, and builds the string parameter maps for
 * the connect and play events that go to StatisticsReporter.
 */
package com.brivitor.sdk.device.biz.play;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.brivitor.sdk.basic.helper.statistics.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether the device decodes the phone's stream (H.264) in hardware, and the play events that are
 * reported.
 */
public final class DecoderCapability {

    private static final String MIME_AVC = "video/avc";

    private DecoderCapability() {
    }

    /**
     * @return true when a decoder for H.264 is not one of Android's software codecs
     */
    public static boolean isHardDecodeSupported(android.content.Context context) {
        // REGULAR_CODECS lists the codecs for normal playback. The first non-software decoder
        // naming video/avc ends the search with true; a device with none returns false.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() || isSoftware(info.getName())) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (MIME_AVC.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isSoftware(String name) {
        // Android's own software codecs carry these prefixes, OMX.google. for the OMX ones and
        // c2.android. for Codec2; any other name counts as hardware here.
        return name.startsWith("OMX.google.") || name.startsWith("c2.android.");
    }

    public static void recordConnectResult(String padCode, int code) {
        Map<String, String> params = new HashMap<>();
        params.put("pad", padCode);
        // The result code goes in as text, since the map holds only strings.
        params.put("code", String.valueOf(code));
        StatisticsReporter.onEvent("connectResult", params);
    }

    /**
     * @param type "2" connected, "3" a connection message
     */
    public static void reportPlayEvent(Activity activity, String padCode, String type, String padGrade,
                                       String code, String detail) {
        // Null arguments are kept as null values, and the logged map prints them as null.
        Map<String, String> params = new HashMap<>();
        params.put("pad", padCode);
        params.put("type", type);
        params.put("grade", padGrade);
        params.put("code", code);
        params.put("detail", detail);
        StatisticsReporter.onEvent("playEvent", params);
    }
}
