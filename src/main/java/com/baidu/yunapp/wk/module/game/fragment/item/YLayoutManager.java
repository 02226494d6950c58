package com.baidu.yunapp.wk.module.game.fragment.item;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The linear layout manager of the app's lists and tab bars.
 */
public class YLayoutManager extends LinearLayoutManager {

    public YLayoutManager(Context context) {
        super(context);
    }

    public YLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
