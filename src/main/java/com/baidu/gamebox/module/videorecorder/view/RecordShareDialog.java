/*
 * A full-screen, undimmed dialog that offers to share a just-recorded video or a captured image,
 * or to cancel. initView sets the three buttons' labels by orientation: in landscape (mOritation
 * 0) the cancel label is on the first button, and otherwise it moves to the last one. onClick
 * checks the orientation again, so each label still triggers its own action. A video share creates
 * an upload record through RecorderManager and shares its detail page, or opens
 * ShareGameCircleDialog. An image share starts an image upload and gets its URL in onImageUrl,
 * where RecordShareManager's image-save flag chooses between downloading the image and sharing it
 * as a bitmap. setVideoInfo has to be called before a video is shared, and show and dismiss hide
 * and restore the floating menu ball when one was set.
 */
package com.baidu.gamebox.module.videorecorder.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.gamebox.R;
import com.baidu.gamebox.api.handler.ShareHandler;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.DownloadImage;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.module.ad.AdViewHelper;
import com.baidu.gamebox.module.cloudgame.GameRepoter;
import com.baidu.gamebox.module.cloudphone.view.FloatMenuView;
import com.baidu.gamebox.module.host.HostInvoker;
import com.baidu.gamebox.module.share.ShareManager;
import com.baidu.gamebox.module.videorecorder.RecordShareManager;
import com.baidu.gamebox.module.videorecorder.RecorderManager;
import com.baidu.gamebox.module.videorecorder.UploadManager;
import com.baidu.gamebox.module.videorecorder.VideoInfo;

import java.net.URLEncoder;

public class RecordShareDialog extends Dialog implements View.OnClickListener,
        RecordShareManager.UploadImageCallback {
    public static final String TAG = "RecordShareDialog";
    public static final boolean DEBUG = false;
    public LinearLayout mShareContainer;
    public int mOritation;
    public Button mShareNo;
    public Button mShareFriend;
    public Button mShareGameCircle;
    public String mPkgName;
    /**
     * Uses the looper of the thread that builds the dialog; upload and download callbacks post
     * their UI work through it.
     */
    public Handler mHandler = new Handler();
    public VideoInfo mVideoInfo;
    public int mType;
    public TextView mShareDes;
    /**
     * A game-circle share is allowed only while RecordShareManager's share count is below this:
     * counts 0 and 1 open the dialog, and 2 shows the warning toast.
     */
    public static final int MAX_SHARE_COUNT = 2;

    /**
     * Values for mType; any other value leaves the buttons with their layout labels, sends no
     * report and makes both share actions do nothing.
     */
    public static final int EXTRA_SHARE_VIDEO = 1;
    public static final int EXTRA_SHARE_IMGAGE = 2;

    public RecordShareDialog(@NonNull Context context, int orientation, int type, String pkgName) {
        super(context, R.style.gb_AdDialogNoAnim);
        setContentView(R.layout.gb_record_share_layout);
        initScreen();
        // Orientation and type must be stored before initView runs, because it picks labels and
        // sizes from them.
        mOritation = orientation;
        mPkgName = pkgName;
        mType = type;
        initView();
        // Clears the image-save flag so that a save choice made in an earlier dialog does not
        // steer this dialog's onImageUrl.
        RecordShareManager.getInstance(getContext()).setImageSave(false);
        if (mType == EXTRA_SHARE_VIDEO) {
            GameRepoter.reportWithPackage(getContext(), "gevsp", mPkgName);
        } else if (mType == EXTRA_SHARE_IMGAGE) {
            GameRepoter.reportWithPackage(getContext(), "gecsp", mPkgName);
        }
    }

    private void initScreen() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window fills the screen both ways, and a dimAmount of 0 leaves the content behind it
        // undarkened.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0;
        onWindowAttributesChanged(lp);
    }

    private void initView() {
        mShareContainer = findViewById(R.id.shared_container);
        mShareNo = findViewById(R.id.share_no);
        mShareFriend = findViewById(R.id.share_friend);
        mShareGameCircle = findViewById(R.id.share_game_circle);
        mShareDes = findViewById(R.id.share_des);
        mShareNo.setOnClickListener(this);
        mShareFriend.setOnClickListener(this);
        mShareGameCircle.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParamsShareNo = (LinearLayout.LayoutParams) mShareNo.getLayoutParams();
        LinearLayout.LayoutParams layoutParanShareFriend = (LinearLayout.LayoutParams) mShareFriend.getLayoutParams();
        LinearLayout.LayoutParams layoutParamsGameCircle = (LinearLayout.LayoutParams) mShareGameCircle.getLayoutParams();
        View mask = findViewById(R.id.record_share_mask);
        FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) mask.getLayoutParams();
        StringBuilder stringBuilder = new StringBuilder();
        // orientation 0: landscape layout
        if (mOritation == 0) {
            // In landscape the order is cancel, first action, second action, from left to right;
            // for an image the actions are sharing the capture and keeping it.
            if(mType == EXTRA_SHARE_IMGAGE) {
                mShareNo.setText(getContext().getString(R.string.gb_record_share_no));
                mShareFriend.setText(getContext().getString(R.string.gb_record_share_capture));
                mShareGameCircle.setText(getContext().getString(R.string.gb_record_share_keep_capture));
            } else if(mType == EXTRA_SHARE_VIDEO) {
                mShareNo.setText(getContext().getString(R.string.gb_record_share_no));
                mShareFriend.setText(getContext().getString(R.string.gb_record_share_friend));
                mShareGameCircle.setText(getContext().getString(R.string.gb_record_share_game_circle));
            }
            mShareContainer.setOrientation(LinearLayout.HORIZONTAL);
            layoutParamsShareNo.rightMargin = AdViewHelper.getDimen(getContext(), R.dimen.gb_record_share_land_margin);
            layoutParanShareFriend.rightMargin = AdViewHelper.getDimen(getContext(), R.dimen.gb_record_share_land_margin);
            stringBuilder.append(getContext().getString(R.string.gb_record_share_des_1)).append(",")
                    .append(getContext().getString(R.string.gb_record_share_des_2));
            maskParams.height = AdViewHelper.getDimen(getContext(), R.dimen.gb_record_mask_land_height);
        } else {
            // In any other orientation the cancel label moves to the last button
            // (share_game_circle), and onClick mirrors this swap.
            if(mType == EXTRA_SHARE_IMGAGE) {
                mShareNo.setText(getContext().getString(R.string.gb_record_share_capture));
                mShareFriend.setText(getContext().getString(R.string.gb_record_share_keep_capture));
                mShareGameCircle.setText(getContext().getString(R.string.gb_record_share_no));
            } else if(mType == EXTRA_SHARE_VIDEO) {
                mShareNo.setText(getContext().getString(R.string.gb_record_share_friend));
                mShareFriend.setText(getContext().getString(R.string.gb_record_share_game_circle));
                mShareGameCircle.setText(getContext().getString(R.string.gb_record_share_no));
            }
            // Each stacked button is the screen width minus the side margin on both sides; for
            // example, a width of 1080 with a margin of 60 gives 960.
            int screenWdith = AdViewHelper.getScreenWidth(getContext(), mOritation);
            mShareContainer.setOrientation(LinearLayout.VERTICAL);
            layoutParamsShareNo.bottomMargin = AdViewHelper.getDimen(getContext(), R.dimen.gb_record_share_port_margin);
            layoutParamsShareNo.width = screenWdith - (AdViewHelper.getDimen(getContext(), R.dimen.gb_record_port_share_margin) * 2);
            layoutParamsShareNo.height = AdViewHelper.getDimen(getContext(), R.dimen.gb_record_btn_port_height);
            layoutParanShareFriend.bottomMargin = AdViewHelper.getDimen(getContext(), R.dimen.gb_record_share_port_margin);
            layoutParanShareFriend.width = screenWdith - (AdViewHelper.getDimen(getContext(), R.dimen.gb_record_port_share_margin) * 2);
            layoutParanShareFriend.height = AdViewHelper.getDimen(getContext(), R.dimen.gb_record_btn_port_height);
            layoutParamsGameCircle.width = screenWdith - (AdViewHelper.getDimen(getContext(), R.dimen.gb_record_port_share_margin) * 2);
            layoutParamsGameCircle.height = AdViewHelper.getDimen(getContext(), R.dimen.gb_record_btn_port_height);
            // The two description parts are split across two lines when stacked, while landscape
            // joins them with a comma on one line.
            stringBuilder.append(getContext().getString(R.string.gb_record_share_des_1)).append("\n")
                    .append(getContext().getString(R.string.gb_record_share_des_2));
            maskParams.height = AdViewHelper.getDimen(getContext(), R.dimen.gb_record_mask_port_height);
            // The first two buttons now hold the share actions and get the action background and
            // text colour; the last button holds cancel and gets the "no" style.
            mShareNo.setBackgroundResource(R.mipmap.gb_record_share_port);
            mShareNo.setTextColor(Color.parseColor("#99560E"));
            mShareFriend.setBackgroundResource(R.mipmap.gb_record_share_port);
            mShareFriend.setTextColor(Color.parseColor("#99560E"));
            mShareGameCircle.setBackgroundResource(R.mipmap.gb_record_share_no_port);
            mShareGameCircle.setTextColor(Color.parseColor("#14171E"));
        }
        mShareDes.setText(stringBuilder.toString());
        // The changed margins and sizes are set again on each view so that they take effect.
        mShareNo.setLayoutParams(layoutParamsShareNo);
        mShareFriend.setLayoutParams(layoutParanShareFriend);
        mShareGameCircle.setLayoutParams(layoutParamsGameCircle);
        mask.setLayoutParams(maskParams);
    }

    /**
     * Without a login this only starts the host login and leaves the dialog open, so the user has
     * to press again afterwards.
     */
    private void shareFriend() {
        if (HostInvoker.isLogin()) {
            if (mType == EXTRA_SHARE_VIDEO) {
                if (mVideoInfo != null) {
                    mVideoInfo.setCuid(URLEncoder.encode(DeviceUtils.getCUID()));
                    if (HostInvoker.isLogin()) {
                        mVideoInfo.setUid(HostInvoker.getUserId());
                    }
                    // A null title is left out of the create-record request, and share type 2
                    // marks this as a friend share.
                    mVideoInfo.setTitle(null);
                    mVideoInfo.setShareType(2);
                    LogHelper.d(TAG, "shareFriend mVideoInfo: " + mVideoInfo.toString());
                    RecorderManager.getInstance().startVideoUpload(getContext(), mVideoInfo, new UploadManager.UploadCallback() {
                        @Override
                        public void onCreateRecordSuccess(String vid, String detailUrl) {
                            mVideoInfo.setVid(vid);
                            // The vid goes to RecordShareManager only when the video has no URL of
                            // its own; in both cases the detail page URL is what gets shared.
                            if (TextUtils.isEmpty(mVideoInfo.getVideoUrl())) {
                                //录屏分享使用vid
                                RecordShareManager.getInstance(getContext()).setVideoId(vid);
                            }
                            //通过视频详情页分享
                            RecordShareManager.getInstance(getContext()).shareVideo(detailUrl);
                            dismiss();
                        }

                        @Override
                        public void onCreateRecordFailed() {
                            // The toast is posted through mHandler because this callback may not
                            // run on the dialog's thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(getContext(), R.string.gb_capture_image_share_failed,
                                            Toast.LENGTH_SHORT);
                                }
                            });
                            LogHelper.e(TAG, "onCreateRecordFailed");
                            dismiss();
                        }
                    });
                    // This report is sent as soon as the upload starts, whatever its result.
                    GameRepoter.reportWithPackage(getContext(), "grsf", mPkgName);
                } else {
                    LogHelper.e(TAG, "videoinfo is null");
                }
            } else if (mType == EXTRA_SHARE_IMGAGE) {
                // This dialog is registered as the callback before the upload starts, so
                // onImageUrl receives the URL; a save flag of false makes it share the bitmap.
                RecordShareManager.getInstance(getContext()).setUploadImageCallback(this);
                RecorderManager.getInstance().startImageUpload();
                RecordShareManager.getInstance(getContext()).setImageSave(false);
                GameRepoter.reportWithPackage(getContext(), "gcsc", mPkgName);
            }
        } else {
            HostInvoker.login();
        }
    }

    private void shareGameCircle() {
        if (mType == EXTRA_SHARE_VIDEO) {
            LogHelper.d(TAG, "shareGameCircle: " + mVideoInfo.toString());
            //游戏圈分享录屏
            if (HostInvoker.isLogin()) {
                if (RecordShareManager.getInstance(getContext()).getCurrentShareCount() < MAX_SHARE_COUNT) {
                    ShareGameCircleDialog shareGameCircleDialog = new ShareGameCircleDialog(getContext(), mPkgName);
                    shareGameCircleDialog.setVideoInfo(mVideoInfo);
                    shareGameCircleDialog.show();
                } else {
                    ToastUtils.toast(getContext(), R.string.gb_game_circle_share_count_warning, Toast.LENGTH_LONG);
                }
                // The dialog closes whether or not the count limit was reached, but stays open
                // while a login is pending.
                dismiss();
            } else {
                HostInvoker.login();
            }
            // Reported on every video tap, even when only a login was started.
            GameRepoter.reportWithPackage(getContext(), "grsgc", mPkgName);
        } else if (mType == EXTRA_SHARE_IMGAGE) {
            // Takes the same upload path as the image friend share, but with the save flag set to
            // true, so onImageUrl downloads the image instead; there is no login check here.
            RecordShareManager.getInstance(getContext()).setUploadImageCallback(this);
            RecorderManager.getInstance().startImageUpload();
            RecordShareManager.getInstance(getContext()).setImageSave(true);
        }
    }

    public FloatMenuView mMenuView;

    public void setVideoInfo(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    public void setMenuView(FloatMenuView view) {
        mMenuView = view;
    }

    @Override
    public void show() {
        if (mMenuView != null) {
            mMenuView.floatBallInvisible();
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (mMenuView != null) {
            // Making the ball visible again is posted through mHandler, so it runs on the
            // handler's thread even when dismiss is called from an upload callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMenuView.floatBallVisible();
                }
            });
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // In landscape share_no cancels, share_friend shares with friends and share_game_circle
        // shares to the game circle; in other orientations share_no shares with friends,
        // share_friend shares to the game circle and share_game_circle cancels, matching the
        // labels set in initView.
        int id = v.getId();
        if (id == R.id.share_no) {
            if (mOritation == 0) {
                dismiss();
            } else {
                shareFriend();
            }
        } else if (id == R.id.share_friend) {
            if (mOritation == 0) {
                shareFriend();
            } else {
                shareGameCircle();
            }
        } else if (id == R.id.share_game_circle) {
            if (mOritation == 0) {
                shareGameCircle();
            } else {
                dismiss();
            }
        }
    }

    /**
     * shareImage 上传回调
     */
    @Override
    public void onImageUrl(final String url) {
        // With the save flag set, the host downloads the image from its URL; otherwise the bitmap
        // is fetched and handed to ShareManager on the handler's thread.
        if (RecordShareManager.getInstance(getContext()).isImageSave()) {
            HostInvoker.doDownload(getContext(), url);
            ToastUtils.toast(getContext(), R.string.gb_video_capture_download_toast, Toast.LENGTH_SHORT);
            dismiss();
        } else {
            DownloadImage.downloadBitmap(url, new DownloadImage.DownloadBitmapCallback() {
                @Override
                public void onBitmapSuccess(final Bitmap bitmap) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareManager.share(getContext(), bitmap, mShareCallback);
                            dismiss();
                        }
                    });
                }

                @Override
                public void onBitmapFailed() {
                    ToastUtils.toast(getContext(), R.string.gb_capture_image_share_failed,
                            Toast.LENGTH_LONG);
                    LogHelper.e(TAG, "onBitmapFailed");
                    dismiss();
                }
            });
        }
    }

    /**
     * Only logs whether the share finished successfully; nothing else depends on the result.
     */
    public ShareHandler.ShareCallback mShareCallback = new ShareHandler.ShareCallback() {
        @Override
        public void onShareFinish(boolean success) {
            LogHelper.d(TAG, "onShareFinish: " + success);
        }
    };
}
