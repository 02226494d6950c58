/*
 * A singleton that opens FeedbackActivity with the game's package, device id and screenshot path
 * as extras, shows a screenshot on a feedback card, and watches the media store for new
 * screenshots. register replaces any earlier registration with a content observer on external
 * images. On each change the observer compares the newest date-added with the last one seen. If it
 * is newer and the newest image's path contains "screenshot", it passes that path to the callback.
 * unRegister removes both the observer and the callback, and both methods lock on the singleton.
 */
package com.baidu.gamebox.module.feedback;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.utils.LogHelper;

import core.common.utils.app.AppContextProvider;

/**
 * Feedback of a cloud game: the feedback screen (FeedbackActivity), with the game, the device and
 * a screenshot; and, while registered, the screenshots the player takes (new images
 * whose path names a screenshot), offered as a card that opens the feedback.
 */
public class FeedBackManager {
    public static final String TAG = "FeedBackManager";
    /**
     * These keys are read back by FeedbackActivity, which forwards the package and device id into
     * the sent feedback and attaches the screenshot path.
     */
    public static final String EXTRA_PKG = "feedback.pkg";
    public static final String EXTRA_DEVICE_ID = "feedback.device_id";
    public static final String EXTRA_SCREENSHOT = "feedback.screenshot";

    /**
     * Created eagerly, so every caller shares one observer and one callback.
     */
    private static final FeedBackManager sInstance = new FeedBackManager();

    private IScreenShotCallback mCallback;
    private ContentObserver mObserver;

    public static FeedBackManager getInstance() {
        return sInstance;
    }

    public void startFeedBackActivity(Activity activity, String pkg, String deviceId, String screenshotPath) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra(EXTRA_PKG, pkg);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_SCREENSHOT, screenshotPath);
        activity.startActivity(intent);
    }

    /**
     * Shows the screenshot on the card; a tap runs the listener.
     */
    public void setFeedBackCardImage(View card, String path, View.OnClickListener listener) {
        if (card == null) {
            return;
        }
        ImageView image = card.findViewById(R.id.feedback_card_image);
        // decodeFile returns null for a missing or unreadable file. The image then stays empty,
        // but the card still becomes visible.
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        card.setOnClickListener(listener);
        card.setVisibility(View.VISIBLE);
    }

    public synchronized void register(IScreenShotCallback callback) {
        // Drops any earlier observer first, so only one is registered and an old callback is not
        // called again.
        unRegister();
        mCallback = callback;
        // A handler on the main looper makes onChange run on the UI thread.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            // The baseline is taken at registration, so images already in the store never trigger
            // the callback.
            private long mLastAdded = latestDateAdded();

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                long added = latestDateAdded();
                // Change notifications can repeat for one insert, and updates and deletions also
                // send them; only a strictly newer date-added gets past this check. Example: with
                // a baseline of 1000, a newest value of 1000 is ignored, while 1005 is handled and
                // becomes the new baseline.
                if (added <= mLastAdded) {
                    return;
                }
                mLastAdded = added;
                // A second query re-reads the newest image. A path that is not a screenshot gives
                // null, so nothing is reported, but the baseline has already moved forward.
                String path = latestScreenshot();
                // Reads the field once, so the null check and the call use the same callback even
                // if unRegister runs in between.
                IScreenShotCallback current = mCallback;
                if (path != null && current != null) {
                    current.onScreenShotTaken(path);
                }
            }
        };
        // With notifyForDescendants set to true, changes to single image rows under the collection
        // URI are delivered as well.
        AppContextProvider.getAppContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    public synchronized void unRegister() {
        if (mObserver != null) {
            AppContextProvider.getAppContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        // The callback is cleared even when no observer was registered.
        mCallback = null;
    }

    /**
     * Gets the largest DATE_ADDED by sorting in descending order and taking the first row. Returns
     * 0 when the store is empty, the cursor is null or the query throws.
     */
    private static long latestDateAdded() {
        try (Cursor cursor = AppContextProvider.getAppContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "latestDateAdded() failed", e);
        }
        return 0;
    }

    /**
     * Only the newest image is checked. The match is case-insensitive over the whole path, so a
     * folder name containing "screenshot" matches as well as a file name.
     */
    private static String latestScreenshot() {
        try (Cursor cursor = AppContextProvider.getAppContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && path.toLowerCase().contains("screenshot")) {
                    return path;
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "latestScreenshot() failed", e);
        }
        return null;
    }
}
