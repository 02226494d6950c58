/*
 * Shares text or a picture through the system chooser. Text goes straight into an ACTION_SEND
 * intent. A bitmap is first inserted into the MediaStore images, and the content address returned
 * is sent as the stream. Both chooser intents get FLAG_ACTIVITY_NEW_TASK, so a context that is not
 * an activity can start them. The bitmap path tells its callback whether the chooser was started.
 */
package com.baidu.gamebox.module.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.gamebox.api.handler.ShareHandler;
import com.baidu.gamebox.common.utils.LogHelper;

/**
 * Shares a picture through the system's share sheet: it is put in the device's pictures first; or
 * a text.
 */
public class ShareManager {
    public static final String TAG = "ShareManager";

    public static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // A null title lets the system use its default chooser title.
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void share(Context context, Bitmap bitmap, ShareHandler.ShareCallback callback) {
        boolean shared = false;
        try {
            String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
            // insertImage gives null when the store did not keep the picture; then no chooser
            // opens and the callback gets false.
            if (saved != null) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse(saved));
                Intent chooser = Intent.createChooser(send, null);
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
                shared = true;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "share() failed", e);
        }
        // Runs once on every path, so a failed insert or any exception reports false.
        if (callback != null) {
            callback.onShareFinish(shared);
        }
    }
}
