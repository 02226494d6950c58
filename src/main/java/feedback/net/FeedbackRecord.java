/*
 * Pairs a string key with a JSON payload and a timestamp, all set at construction; the label is
 * optional and stays null until setLabel assigns it. Fields are public, so the getters are not the
 * only way in.
 */
package feedback.net;

import org.json.JSONObject;

public class FeedbackRecord {
    public String key;
    public JSONObject payload;
    public long timestamp;
    public String label;

    public FeedbackRecord(String key, JSONObject payload, long timestamp) {
        this.key = key;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

}
