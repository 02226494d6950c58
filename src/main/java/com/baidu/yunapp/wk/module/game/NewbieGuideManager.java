/*
 * Queues guide objects and shows them one at a time through static, shared state. schedule appends
 * a guide and calls processInternal. processInternal does nothing while a guide is current;
 * otherwise it takes the head of the queue, attaches a listener, triggers the guide and marks it
 * current. The listener's removal callback clears the current guide and calls processInternal
 * again, which starts the next one.
 */
package com.baidu.yunapp.wk.module.game;

import c.d.a.a.a.a_2;
import c.d.a.a.c.b_2;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide 管理类
 *
 */
public class NewbieGuideManager {

    public static final String TAG = "NewbieGuideManager";
    public static List<a_2> sGuideList = new ArrayList<>();
    public static b_2 sListener;
    public static a_2 sCurrentGuide; // 正在使用的Guide

    public static void onGuideRemoved(a_2 guide) {
        LogHelper.d(TAG, "onGuideRemoved() guide = %s", guide.d());
        // Passes null to the same method that received the listener in processInternal, then frees
        // the slot.
        guide.f(null);
        sCurrentGuide = null;
        // Frees the single slot and moves on to the next queued guide, if any.
        processInternal();
    }

    public static void onGuideShowed(a_2 guide) {
        LogHelper.d(TAG, "onGuideShowed() guide = %s", guide.d());
    }

    public static void processInternal() {
        LogHelper.d(TAG, "processInternal()");

        if (sGuideList.isEmpty()) {
            LogHelper.e(TAG, "processInternal() stopped!");
            return;
        }

        // Only one guide runs at a time, and later ones wait in the queue until the removal
        // callback arrives.
        if (sCurrentGuide != null) {
            LogHelper.e(TAG, "processInternal() guide %s is now processing, wait...", sCurrentGuide.d());
            return;
        }

        // Guides are taken in first-in, first-out order.
        final a_2 guide = sGuideList.remove(0);
        if (guide != null) {
            sListener = new b_2() {
                @Override
                public void onRemoved(c.d.a.a.a.b_2 view) {
                    // Both callbacks go through ThreadUtils.runUI instead of running the manager's
                    // code directly on the caller's thread.
                    ThreadUtils.runUI(new Runnable() {
                        @Override
                        public void run() {
                            onGuideRemoved(guide);
                        }
                    });
                }

                @Override
                public void onShowed(c.d.a.a.a.b_2 view) {
                    ThreadUtils.runUI(new Runnable() {
                        @Override
                        public void run() {
                            onGuideShowed(guide);
                        }
                    });
                }
            };
            guide.f(sListener);

            // 展示引导
            final String id = guide.d();
            guide.b().m();

            LogHelper.d(TAG, "processInternal() process %s", id);
            // The guide is marked current only after it is triggered and logged.
            sCurrentGuide = guide;
        }
    }

    public static void schedule(a_2 guide) {
        LogHelper.d(TAG, "schedule() guide = %s", guide.d());
        sGuideList.add(guide);
        processInternal();
    }
}
