// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): a message to the
// mini-app's JavaScript: an event name and its data.
package com.baidu.swan.apps.event.message;

import java.util.Map;

public class SwanAppCommonMessage {
    public final String mEventName;
    public final Map<String, String> mData;

    public SwanAppCommonMessage(String eventName, Map<String, String> data) {
        mEventName = eventName;
        mData = data;
    }

    @Override
    public String toString() {
        return mEventName + mData;
    }
}
