/*
 * Opens the booster's web activity with a url and a title extra, then checks the title view, the
 * loaded url and that JavaScript is enabled. It next calls the page's WebViewClient directly with
 * hand-built requests. The exit url is answered from a bundled page that says the game has exited,
 * while the game's own url gets no response from the client. request builds those requests and
 * read decodes the response body.
 */
package com.baidu.yunapp.wk.module.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.cloudgame.boosterui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The booster's web page, as the home opens it for an H5 game or a help page.
 */
@RunWith(RobolectricTestRunner.class)
public class BoosterWebActivityTest {

    @Test
    public void showsThePageAndAnswersTheGamesExitWithTheBundledPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoosterWebActivity.class)
                .putExtra("url", "https://static.example/h5/game")
                .putExtra("title", "小游戏");
        BoosterWebActivity page = Robolectric.buildActivity(BoosterWebActivity.class, intent).setup().get();
        assertEquals("小游戏", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = page.findViewById(R.id.boost_web_view);
        assertEquals("https://static.example/h5/game", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // shouldInterceptRequest is called directly, with no page load; a non-null response means
        // the client serves the page itself.
        WebResourceResponse exit = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("http://localhost/exit"));
        assertTrue(read(exit.getData()).contains("游戏已退出"));
        // A null result leaves the WebView to fetch the url as usual.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://static.example/h5/game")));
    }

    /**
     * A GET request for the main frame, with no headers, no redirect and no user gesture.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    /**
     * Reads the whole stream and decodes it as UTF-8, which the text check relies on the bundled
     * page being.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
