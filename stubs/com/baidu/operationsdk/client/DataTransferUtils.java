// Stand-in for the cloud device's operation SDK (com.baidu.operationsdk), which no registry
// serves: the message data of the cloud device, a JSON object of text values
// ({"action": "<OperationAction>", ...}), read into a map.
package com.baidu.operationsdk.client;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataTransferUtils {

    /**
     * @return the object's values as text; empty when the data is no JSON object
     */
    public static Map<String, String> parsrData(String data) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (Exception e) {
            // not a message of the operation SDK
        }
        return map;
    }
}
