/*
 * Starts WebActivity with type, title and URL extras and checks what it does before any page
 * loads. An empty URL keeps the screen open with no web fragment, which hosts the photo picker
 * test. In that test the select dialog's album item starts a pick for a result, and a gallery
 * answer with no rows is fed back.
 */
package com.brivitor.sdk.webview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.baidu.yunapp.wk.FreshProcess;
import com.brivitor.sdk.BriviTorSdk;
import com.brivitor.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's H5 screen before its page: what its intent must hold, and the photo picker it offers
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        BriviTorSdk.init(RuntimeEnvironment.getApplication());
    }

    private static WebActivity start(String type, String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.COMMON_WEB_TYPE, type)
                .putExtra(WebActivity.COMMON_WEB_TAG, title)
                .putExtra(WebActivity.COMMON_WEB_URL, url);
        // setup runs the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void withoutTypeItClosesAndWithoutAddressItSaysSo() {
        // A null type ends the screen even with a usable address.
        assertTrue(start(null, "帮助", "http://127.0.0.1/help").isFinishing());

        WebActivity noUrl = start("h5", "帮助", "");
        assertFalse(noUrl.isFinishing());
        assertEquals("非法链接", ShadowToast.getTextOfLatestToast());
        // With an empty address, the title extra is still shown and no web fragment is made.
        assertEquals("帮助", ((TextView) noUrl.findViewById(R.id.title)).getText().toString());
        assertNull(noUrl.webFragment);
    }

    @Test
    public void photoPickerOpensTheAlbumForItsResult() {
        WebActivity activity = start("h5", "帮助", "");
        activity.showSelectDialog();
        assertTrue(activity.selectDialog.isShowing());

        // Tapping the album item closes the dialog and starts an ACTION_PICK on external images,
        // and the test later returns a result to this same request.
        activity.selectDialog.findViewById(R.id.photo_album_tv).performClick();
        assertFalse(activity.selectDialog.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(0x79, pick.requestCode);

        // The gallery no longer has the picked image: its answer is empty.
        MatrixCursor empty = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // The returned URI's authority is gallery, so registering a provider under that name
        // routes the activity's query here. It answers with an empty cursor that has only the DATA
        // column.
        ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return empty; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/7")));
        // The activity closed the empty cursor it got and kept running.
        assertTrue(empty.isClosed());
        assertFalse(activity.isFinishing());
    }
}
