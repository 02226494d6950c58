/*
 * Opens FontSizeSettingPopupWindow over a bare activity, lays its SliderBar out 480 px wide, and
 * drives it with synthetic touches. The listener records each picked index and stores it with
 * FontSizeSettingHelper, so opening the popup again shows the stored level. tickX and barY turn a
 * tick index into touch coordinates from the slider's padding and density-scaled sizes.
 */
package com.baidu.swan.apps.menu.fontsize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.swan.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The font size panel as the runtime's menu opens it: the slider starts on the stored level, and
 * the level the user picks is reported and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSizeSettingPopupWindowTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> picked = new ArrayList<>();

    private SliderBar open() {
        FontSizeSettingPopupWindow popup = new FontSizeSettingPopupWindow(activity,
                activity.getWindow().getDecorView(), null);
        popup.setOnFontSizeChangedListener(index -> {
            picked.add(index);
            // The level is stored by this listener, and the first test relies on it when a second
            // popup opens on level 3.
            FontSizeSettingHelper.setFontSizeLevel(index);
        });
        popup.showView();
        assertTrue(popup.isShowing());
        SliderBar slider = popup.getContentView().findViewById(R.id.sliderbar_in_pop_window);
        // The popup's content is not laid out by a window here, so measuring and laying out by
        // hand gives the slider the width tickX needs.
        slider.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        slider.layout(0, 0, 480, slider.getMeasuredHeight());
        return slider;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float tickX(SliderBar slider, int index) {
        // The track runs from the left padding plus half a 12dp thumb to the width minus the right
        // padding and the other half, and ticks 0 to 3 split it into thirds; at density 1 with no
        // padding, start is 12, length is 480 − 24 = 456, and tick 3 falls at 468.
        float thumbHalf = 12 * slider.getResources().getDisplayMetrics().density;
        float start = slider.getPaddingLeft() + thumbHalf;
        float length = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight() - 2 * thumbHalf;
        return start + index * length / 3;
    }

    private static float barY(SliderBar slider) {
        float density = slider.getResources().getDisplayMetrics().density;
        // Top padding plus 32 px plus 6dp plus 12dp gives the vertical point the test uses as on
        // the bar for every touch.
        return slider.getPaddingTop() + 32 + 6 * density + 12 * density;
    }

    @Test
    public void aTappedTickIsReportedStoredAndShownNextTime() {
        SliderBar slider = open();
        assertEquals(FontSizeSettingHelper.DEFAULT_LEVEL, slider.getCurrentIndex());

        touch(slider, MotionEvent.ACTION_DOWN, tickX(slider, 3), barY(slider));
        touch(slider, MotionEvent.ACTION_UP, tickX(slider, 3), barY(slider));
        assertEquals(List.of(3), picked);

        assertEquals(3, open().getCurrentIndex());
    }

    @Test
    public void aDraggedThumbSettlesOnTheNearestTick() {
        SliderBar slider = open();
        float y = barY(slider);
        touch(slider, MotionEvent.ACTION_DOWN, tickX(slider, 1), y);
        // 30% of the gap back from tick 2, so the release point is nearer tick 2 than tick 1 and
        // should settle on 2.
        float nearTwo = tickX(slider, 2) - (tickX(slider, 2) - tickX(slider, 1)) * 0.3f;
        touch(slider, MotionEvent.ACTION_MOVE, nearTwo, y);
        touch(slider, MotionEvent.ACTION_UP, nearTwo, y);
        // 100 ms of main-looper time lets the thumb settle before the index and the report are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of(2), picked);
        assertEquals(2, slider.getCurrentIndex());
    }
}
