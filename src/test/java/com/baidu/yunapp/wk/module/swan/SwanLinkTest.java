/*
 * Follows a swan_game deep link through UriProxyActivity and checks the scheme handed to the
 * launcher by reading its log lines under the SwanAppLaunchHelper tag.
 */
package com.baidu.yunapp.wk.module.swan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.module.router.UriProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A mini-program deep link reaches the runtime's launcher with the scheme that the app builds.
 */
@RunWith(RobolectricTestRunner.class)
public class SwanLinkTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
    }

    @Test
    public void aMiniGameLinkOpensItsPageWithTheGameScene() {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("bdwk://app?action=swan_game&ak=tetris&page=pages/index"));
        Robolectric.buildActivity(UriProxyActivity.class, view).setup();
        // Every log line under that tag is collected, so comparing against a one-element list also
        // proves there was exactly one launch.
        List<String> launched = ShadowLog.getLogsForTag("SwanAppLaunchHelper").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        // The ak and page parameters become the path swangame/tetris/pages/index, followed by a
        // _baiduboxapp JSON parameter whose from value is compared exactly.
        assertEquals(List.of("launch baiduboxapp://swangame/tetris/pages/index?_baiduboxapp={\"from\":\"2790000000000000\"}"),
                launched);
    }
}
