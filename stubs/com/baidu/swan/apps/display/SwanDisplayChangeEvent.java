// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the display-size
// event told to the mini-app's JavaScript: the frame's size before and after a change.
package com.baidu.swan.apps.display;

import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.swan.apps.event.message.SwanAppCommonMessage;
import com.baidu.swan.apps.framework.ISwanFrameContainer;
import com.baidu.swan.apps.runtime.Swan;
import com.baidu.swan.apps.ioc.SwanAppRuntime;

import java.util.HashMap;
import java.util.Map;

public class SwanDisplayChangeEvent {
    public int width;
    public int height;

    /**
     * The frame's size now: its activity's content, or the display when no frame is open.
     */
    public static SwanDisplayChangeEvent buildDisplayChangeEvent() {
        SwanDisplayChangeEvent event = new SwanDisplayChangeEvent();
        ISwanFrameContainer container = Swan.get().getSwanFrameContainer();
        if (Swan.get().getActivity() != null && Swan.get().getActivity().getWindow() != null) {
            View content = Swan.get().getActivity().getWindow().getDecorView();
            event.width = content.getWidth();
            event.height = content.getHeight();
        }
        if (container == null || event.width == 0) {
            DisplayMetrics metrics = SwanAppRuntime.getAppContext().getResources().getDisplayMetrics();
            event.width = metrics.widthPixels;
            event.height = metrics.heightPixels;
        }
        return event;
    }

    public static SwanAppCommonMessage createDisplayChangeMessage(SwanDisplayChangeEvent from,
                                                                  SwanDisplayChangeEvent to) {
        Map<String, String> data = new HashMap<>();
        if (from != null) {
            data.put("oldWidth", String.valueOf(from.width));
            data.put("oldHeight", String.valueOf(from.height));
        }
        if (to != null) {
            data.put("width", String.valueOf(to.width));
            data.put("height", String.valueOf(to.height));
        }
        return new SwanAppCommonMessage("displayChange", data);
    }
}
