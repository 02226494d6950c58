package feedback.net;

import org.json.JSONObject;

/**
 * Reads the feedback server's answers: {"code": 200, "data": {...}}.
 */
public class ResponseParser {

    private ResponseParser() {
    }

    /**
     * The answer's code, 200 when it went through.
     */
    public static int getCode(JSONObject json) {
        return json.optInt("code", -1);
    }

    /**
     * The notify answer: in how many ms to check again ("sequence"), and how many new replies
     * there are ("count").
     */
    public static SyncMarker parseSyncMarker(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return null;
        }
        return new SyncMarker(data.optLong("sequence", 0), data.optInt("count", 0));
    }
}
