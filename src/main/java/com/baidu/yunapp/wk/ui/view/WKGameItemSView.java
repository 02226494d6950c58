/*
 * A WKGameItemYView variant whose optional time line shows a category label for the item instead
 * of a time.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.yunapp.wk.R;

public final class WKGameItemSView extends WKGameItemYView {

    public WKGameItemSView(Context context) {
        super(context);
    }

    public WKGameItemSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns an empty string when no item is set or its type is -1. Type 1 gets the label for
     * other mini programs, and every other type gets the game label.
     */
    public final String getShowName() {
        String name = "";
        if (mGameInfo != null) {
            switch (mGameInfo.getType()) {
                case -1:
                    break;
                case 1:   //其他小程序
                    name = "其他小程序";
                    break;
                default:
                    name = "游戏";
                    break;
            }
        }
        return name;
    }

    /**
     * tv_time is looked up on each call rather than cached.
     */
    public final void showTimeline(boolean show) {
        if (show) {
            TextView tv_time = (TextView) findViewById(R.id.tv_time);
            tv_time.setVisibility(VISIBLE);
            tv_time = (TextView) findViewById(R.id.tv_time);
            tv_time.setText(getShowName());
        } else {
            TextView tv_time = (TextView) findViewById(R.id.tv_time);
            tv_time.setVisibility(GONE);
        }
    }

}
