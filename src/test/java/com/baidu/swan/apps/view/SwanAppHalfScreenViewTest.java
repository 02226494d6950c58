/*
 * Builds the view tree a half-screen host activity would have, a mask plus SwanAppHalfScreenView
 * holding an embed view and a drag line, and registers an ISwanFrameContainer with Swan that
 * returns the activity and records each screen status. open sets the runtime mode, plays the enter
 * animation and advances the main looper 400 ms; drag sends a down, ten moves and an up from just
 * below the panel's top margin, then advances 400 ms. Tests read the panel's top margin, its
 * status, the host events and whether the activity is finishing.
 */
package com.baidu.swan.apps.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.swan.apps.R;
import com.baidu.swan.apps.embed.model.SwanAppRuntimeConfig;
import com.baidu.swan.apps.embed.page.ISwanPageManager;
import com.baidu.swan.apps.framework.ISwanFrameContainer;
import com.baidu.swan.apps.framework.SwanFrameConfig;
import com.baidu.swan.apps.runtime.Swan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The half-screen frame as its host runs it: an activity holding the mask, the frame view with the
 * embedded mini-app and its drag line, and the frame container handed to the runtime.
 */
@RunWith(RobolectricTestRunner.class)
public class SwanAppHalfScreenViewTest {

    private Activity activity;
    private SwanAppHalfScreenView half;
    private final List<String> hostEvents = new ArrayList<>();
    private final List<String> screenStatus = new ArrayList<>();
    /**
     * Event time that touch advances 500 ms per event, so a drag spreads over seconds.
     */
    private long time;

    @Before
    public void openFrame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View mask = new View(activity);
        mask.setId(R.id.swan_app_half_activity_mask);
        root.addView(mask, new FrameLayout.LayoutParams(-1, -1));
        half = new SwanAppHalfScreenView(activity);
        root.addView(half, new FrameLayout.LayoutParams(-1, -1));
        SwanAppEmbedView embed = new SwanAppEmbedView(activity);
        embed.setId(R.id.swan_app_embed_view);
        half.addView(embed, new FrameLayout.LayoutParams(-1, -1));
        ShadowRoundRectView line = new ShadowRoundRectView(activity);
        line.setId(R.id.swan_app_half_screen_line_view);
        half.addView(line, new FrameLayout.LayoutParams(40, 4));
        activity.setContentView(root);

        SwanFrameConfig frameConfig = new SwanFrameConfig();
        // The container is registered before initView runs and removed in closeFrame, so Swan's
        // singleton does not keep this activity for other tests.
        Swan.get().setSwanFrameContainer(new ISwanFrameContainer() {
            public Context getContext() {
                return activity;
            }

            public SwanFrameConfig getFrameConfig() {
                return frameConfig;
            }

            public ISwanPageManager getSwanPageManager() {
                // No page manager; these tests only move the frame.
                return null;
            }

            public void setScreenStatus(String status) {
                screenStatus.add(status);
            }
        });
        half.setHostEventListener(hostEvents::add);
        half.initView(activity);
        time = SystemClock.uptimeMillis();
    }

    @After
    public void closeFrame() {
        Swan.get().setSwanFrameContainer(null);
    }

    private void open(String mode) {
        SwanAppRuntimeConfig config = new SwanAppRuntimeConfig();
        config.runtimeMode = mode;
        half.setRuntimeConfig(config);
        half.playEnterAnim();
        after(400);
    }

    private static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, float y) {
        time += 500;
        MotionEvent event = MotionEvent.obtain(time, time, action, 100, y, 0);
        half.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A slow drag from the panel's top strip, by dy pixels, then release. */
    private void drag(float dy) {
        // Five pixels below the panel's current top, inside the strip drag's comment names.
        float y = topMargin() + 5;
        touch(MotionEvent.ACTION_DOWN, y);
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // dy is split evenly, so for dy = 100 the moves land at y + 10, y + 20, up to y + 100.
            touch(MotionEvent.ACTION_MOVE, y + dy * i / steps);
        }
        touch(MotionEvent.ACTION_UP, y + dy);
        after(400);
    }

    private int topMargin() {
        return ((FrameLayout.LayoutParams) half.getLayoutParams()).topMargin;
    }

    @Test
    public void fixedHalfSnapsBackOnAShortDragAndClosesPastAQuarter() {
        open(SwanAppHalfScreenView.MODE_FIX_HALF);
        assertEquals(SwanAppHalfScreenView.STATUS_HALF_SCREEN, half.mStatus);
        assertEquals(SwanAppHalfScreenView.TOP_HALF_MARGIN, topMargin());

        // An eighth of the container height is short of the quarter, so the panel snaps back and
        // the activity stays open.
        drag(SwanAppHalfScreenView.CONTAINER_HEIGHT / 8f);
        assertEquals(SwanAppHalfScreenView.TOP_HALF_MARGIN, topMargin());
        assertFalse(activity.isFinishing());
        // Upward drags never lift a fixed half panel.
        drag(-SwanAppHalfScreenView.TOP_HALF_MARGIN);
        assertEquals(SwanAppHalfScreenView.TOP_HALF_MARGIN, topMargin());

        // A third of the container height is past the quarter, so the fixed panel closes its
        // activity.
        drag(SwanAppHalfScreenView.CONTAINER_HEIGHT / 3f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void halfToFullOpensFullOnADragUpAndReturnsToHalf() {
        open(SwanAppHalfScreenView.MODE_HALF_TO_FULL);
        assertEquals(List.of("onHalfScreen"), hostEvents);

        // Nine tenths of the top margin upward takes the panel to full screen, margin 0.
        drag(-SwanAppHalfScreenView.TOP_HALF_MARGIN * 0.9f);
        assertEquals(0, topMargin());
        assertEquals(SwanAppHalfScreenView.STATUS_FULL_SCREEN, half.mStatus);
        // The container saw "halfScreen" from opening and "fullScreen" from this drag.
        assertEquals(List.of("halfScreen", "fullScreen"), screenStatus);

        // Dragging down by the full top margin returns the panel to half screen rather than
        // closing it.
        drag(SwanAppHalfScreenView.TOP_HALF_MARGIN);
        assertEquals(SwanAppHalfScreenView.TOP_HALF_MARGIN, topMargin());
        assertEquals(List.of("onHalfScreen", "onFullScreen", "onHalfScreen"), hostEvents);
        assertFalse(activity.isFinishing());
    }
}
