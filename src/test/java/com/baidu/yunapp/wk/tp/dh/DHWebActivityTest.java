/*
 * Opens DHWebActivity from the intent that DHWebActivity.launch starts. It then inspects the web
 * view inside the activity's DHWebView through a shadow that records postUrl calls. Four
 * behaviours are checked separately: loading a plain URL, posting a body from the
 * webview_post_body extra, finishing on the cleanup broadcast, and handing back to a return intent
 * on back.
 */
package com.baidu.yunapp.wk.tp.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.baidu.yunapp.wk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/**
 * The partner web page as DHWebActivity.launch opens it, on the system web view that the X5 view
 * falls back to here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DHWebActivityTest.PostRecordingWebView.class)
public class DHWebActivityTest {

    /** Robolectric's web view, which also keeps what a page posted. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Null until a page is posted. A plain load leaves both fields null, which the tests use
         * to tell the two paths apart.
         */
        String postedUrl;
        byte[] postedBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedBody = postData;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * launch must report success. The intent it started is then taken from the application's
     * shadow, so a test can add extras before the activity is built.
     */
    private Intent launched(String url) {
        assertTrue(DHWebActivity.launch(context, url, null));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * getView is cast to WebView, the system view used here, so Shadow.extract returns the
     * recording shadow.
     */
    private static PostRecordingWebView web(DHWebActivity activity) {
        DHWebView web = activity.findViewById(R.id.webview);
        return Shadow.extract((WebView) web.getView());
    }

    @Test
    public void thePageLoadsItsUrlAndFinishesOnTheCleanUpBroadcast() {
        DHWebActivity activity = Robolectric.buildActivity(DHWebActivity.class,
                launched("http://partner.example/page")).setup().get();
        assertEquals("http://partner.example/page", web(activity).getLastLoadedUrl());
        assertNull(web(activity).postedUrl);

        // The broadcast is limited to the app's package and delivered on the main looper, hence
        // the idle before checking.
        context.sendBroadcast(new Intent("com.baidu.gamebox.dh.cleanup").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReturnIntentKeepsTheShareButtonAndOpensAtBack() {
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("http://back.example/"));
        assertTrue(DHWebActivity.launch(context, "http://partner.example/page", back));
        DHWebActivity activity = Robolectric.buildActivity(DHWebActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // With a return intent, the title frame stays visible, and back starts that intent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dx_title_primary_frame).getVisibility());
        activity.onBackPressed();
        assertEquals("http://back.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPostBodyIsPostedToTheUrl() {
        // The extra is added to the launched intent before the activity is built, and the body is
        // compared as UTF-8 bytes.
        Intent intent = launched("http://partner.example/login").putExtra("webview_post_body", "user=7&sign=abc");
        DHWebActivity activity = Robolectric.buildActivity(DHWebActivity.class, intent).setup().get();
        assertEquals("http://partner.example/login", web(activity).postedUrl);
        assertEquals("user=7&sign=abc", new String(web(activity).postedBody, StandardCharsets.UTF_8));
        // A posted page is not also loaded, and the activity stays open.
        assertNull(web(activity).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }
}
