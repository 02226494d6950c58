/*
 * Starts a local AppServer from the test resource data and points the app at it, then runs
 * follow() and always stops the server afterwards. follow() builds SplashActivity, accepts the
 * agreement dialog if one is showing, and then for at most five steps advances the main looper by
 * one second and builds whichever activity the current screen started. On the guide pager it jumps
 * to the last page and taps enter. show() lays a view out at display size, prints its visible
 * texts with printTexts and writes a PNG into outDir.
 */
package com.baidu.yunapp.wk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.home.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the launcher as a first start, with the app's server replaced
 * on this machine, and follows it, as a user would, to the screen it ends on, printing each
 * screen's texts and writing a PNG of each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * A relative path, resolved against the working directory the test runs in.
     */
    private final File outDir = new File("target/app-start");

    @Test
    public void start() throws Exception {
        outDir.mkdirs();
        // The app's server, replaced on this machine with the small data set of the tests.
        AppServer server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        try {
            follow();
        } finally {
            // Runs even when follow throws, so the server never outlives the test.
            server.stop();
        }
    }

    private void follow() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The latest dialog shown, or null if SplashActivity showed none.
        AlertDialog agreement = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            show("agreement", agreement.getWindow().getDecorView());
            agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The cap of five ends the walk even if screens keep starting one another.
        for (int step = 0; step < 5; step++) {
            // Advancing one virtual second runs the screen's delayed posts, such as a timed move
            // to the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(screen).getNextStartedActivity();
            // No started activity means the screen is either the guide or the final screen.
            if (next == null) {
                View guidePager = screen.findViewById(com.baidu.yunapp.wk.R.id.dx_page);
                if (guidePager instanceof ViewPager) {
                    // The guide: go to its last page and enter.
                    ViewPager pager = (ViewPager) guidePager;
                    // count - 1 is the last page; false jumps there without a scroll animation.
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                    show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
                    // Tapping enter starts the next activity, which the next iteration picks up.
                    screen.findViewById(com.baidu.yunapp.wk.R.id.mTvMain).performClick();
                    continue;
                }
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Built with the intent that started it, so the new screen sees its extras.
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        // The home's content comes from the server on background threads.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        show(screen.getClass().getSimpleName() + " (end)", screen.getWindow().getDecorView());
    }

    private void show(String name, View root) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Measuring with EXACTLY at display size makes the root fill the screen even though no
        // window lays it out.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println("== " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Runs of other characters become one underscore: "SplashActivity (end)" gives
        // "SplashActivity_end_.png".
        File file = new File(outDir, name.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + file.getPath() + ")");
    }

    private static void printTexts(View view) {
        // A hidden or fully off-screen view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped so that only visible words are printed.
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in layout order, so texts print in view-tree order.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
