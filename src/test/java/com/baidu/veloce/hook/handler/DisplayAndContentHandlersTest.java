/*
 * Tests two static, in-place mends. DisplayInfoHook's after-call step reshapes a getDisplayInfo
 * result according to a static orientation setting. ContentProviderHookHandler.clampSdkVersion
 * lowers the target SDK inside a call's argument array. Because the orientation is static, it is
 * cleared after each test.
 */
package com.baidu.veloce.hook.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.hardware.display.IDisplayManager;
import android.net.Uri;
import android.view.DisplayInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * The display and content service mends: a landscape plugin sees a landscape display, and the
 * content service gets a target SDK below O for a plugin's observers.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayAndContentHandlersTest {

    @After
    public void clear() {
        // Null is the state the first assertion of the width test relies on: with no orientation
        // set, nothing is changed.
        DisplayInfoHook.setOrientation(null);
    }

    @Test
    public void aLandscapePluginGetsWidthAndHeightSwappedOthersAsTheyAre() throws Exception {
        Method getDisplayInfo = IDisplayManager.class.getMethod("getDisplayInfo", int.class);
        DisplayInfoHook registry = new DisplayInfoHook(RuntimeEnvironment.getApplication());
        DisplayInfo info = display();
        // No orientation is set yet, so the portrait values stay as they are: appWidth is still
        // 1080.
        registry.getMethodHook(getDisplayInfo).afterInvoke2(null, getDisplayInfo, null, info);
        assertEquals(1080, info.appWidth);

        // The display is already portrait (1080 wide, 2340 high), so portrait also leaves it
        // unchanged.
        DisplayInfoHook.setOrientation(1); // portrait
        registry.getMethodHook(getDisplayInfo).afterInvoke2(null, getDisplayInfo, null, info);
        assertEquals(1080, info.appWidth);

        DisplayInfoHook.setOrientation(0); // landscape
        registry.getMethodHook(getDisplayInfo).afterInvoke2(null, getDisplayInfo, null, info);
        // Landscape swaps each pair on the same object: app 1080x2340 becomes 2340x1080, and
        // logical 1080x2400 becomes 2400x1080.
        assertArrayEquals(new int[]{2340, 1080, 2400, 1080},
                new int[]{info.appWidth, info.appHeight, info.logicalWidth, info.logicalHeight});
    }

    @Test
    public void theTargetSdkIsClampedWhereEachCallCarriesIt() {
        Uri uri = Uri.parse("content://com.example.minigame.tetris.data/x");
        // registerContentObserver(uri, descendants, observer, userHandle, targetSdk)
        Object[] register = {uri, false, null, 0, 30};
        // The target SDK sits at index 4 here and at index 5 in notifyChange. The clamp finds it
        // by the call's argument layout: 30 becomes 25, below O.
        ContentProviderHookHandler.clampSdkVersion(register);
        assertEquals(25, register[4]);
        // notifyChange(uris, observer, selfNotify, flags, userHandle, targetSdk, callingPackage)
        Object[] notify = {new Uri[]{uri}, null, false, 0, 26, 30, "com.example.minigame.tetris"};
        ContentProviderHookHandler.clampSdkVersion(notify);
        // The user handle of 26 at index 4 is left alone even though it is above 25. The clamp
        // picks its index by layout, not by value.
        assertEquals(26, notify[4]);
        assertEquals(25, notify[5]);
    }

    private static DisplayInfo display() {
        DisplayInfo info = new DisplayInfo();
        info.appWidth = 1080;
        info.appHeight = 2340;
        info.logicalWidth = 1080;
        info.logicalHeight = 2400;
        return info;
    }
}
