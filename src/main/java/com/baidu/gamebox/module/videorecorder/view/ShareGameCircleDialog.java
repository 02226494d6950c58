/*
 * Lets the player type a title and post a recorded video to the game circle. The post button fills
 * the video info with the trimmed title, the URL-encoded device id, the user id and share type 1,
 * and then asks RecorderManager to create the video's upload record. On success, the returned vid
 * is stored on the video, the session's share count goes up and a toast appears. A failure only
 * shows a toast. setVideoInfo must come before a post.
 */
package com.baidu.gamebox.module.videorecorder.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.module.cloudgame.GameRepoter;
import com.baidu.gamebox.module.host.HostInvoker;
import com.baidu.gamebox.module.videorecorder.RecordShareManager;
import com.baidu.gamebox.module.videorecorder.RecorderManager;
import com.baidu.gamebox.module.videorecorder.UploadManager;
import com.baidu.gamebox.module.videorecorder.VideoInfo;

import java.net.URLEncoder;

/**
 * Posts a recorded video to the game circle under a title the player writes; each post counts
 * towards the session's limit.
 */
public class ShareGameCircleDialog extends GBCommonDialog {
    /** The share type of a game-circle post (a friend share is 2). */
    public static final int SHARE_TYPE_GAME_CIRCLE = 1;

    private final String mPkgName;
    private final EditText mTitle;
    /**
     * Posting does nothing while this is null; each post changes this same object in place.
     */
    private VideoInfo mVideoInfo;

    public ShareGameCircleDialog(Context context, String pkgName) {
        super(context);
        mPkgName = pkgName;
        setTitle(R.string.gb_record_share_game_circle);
        mTitle = new EditText(context);
        mTitle.setHint(R.string.gb_game_circle_title_hint);
        setContentView(mTitle);
        setCancelBtn(R.string.gb_record_share_no, null);
        setOkBtn(R.string.gb_game_circle_post, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    private void post() {
        if (mVideoInfo == null) {
            return;
        }
        final Context context = getContext();
        // Surrounding spaces are trimmed; an empty title is still sent.
        mVideoInfo.setTitle(mTitle.getText().toString().trim());
        // Encoded with the platform's default charset before it is stored on the video.
        mVideoInfo.setCuid(URLEncoder.encode(DeviceUtils.getCUID()));
        mVideoInfo.setUid(HostInvoker.getUserId());
        mVideoInfo.setShareType(SHARE_TYPE_GAME_CIRCLE);
        // startVideoUpload marks the upload pending when the video has no address yet; the
        // callback runs on the main thread.
        RecorderManager.getInstance().startVideoUpload(context, mVideoInfo, new UploadManager.UploadCallback() {
            @Override
            public void onCreateRecordSuccess(String vid, String detailUrl) {
                mVideoInfo.setVid(vid);
                // Only a created record counts towards the session's posts.
                RecordShareManager.getInstance(context).addShareCount();
                ToastUtils.toast(context, R.string.gb_game_circle_posted, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCreateRecordFailed() {
                ToastUtils.toast(context, R.string.gb_capture_image_share_failed, Toast.LENGTH_SHORT);
            }
        });
        // Reported as soon as the request is queued, whether or not it later succeeds.
        GameRepoter.reportWithPackage(context, "grgcp", mPkgName);
    }
}
