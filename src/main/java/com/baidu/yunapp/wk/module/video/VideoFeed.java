/*
 * Pages through a server-side list of video ids in two directions and keeps a cursor for each
 * direction. onSwipeRequest reads the top page. Its first call reads descending from a start id:
 * setInitId, else the stored top-page max, else a fraction of the server's top id. Later calls
 * read ascending from the last known max to pick up larger ids. onLoadmoreRequest reads descending
 * from mQueryBottomId to extend the list downward. onSwipeRequest saves the top-page bounds
 * through VideoConfigMgr, and getPkgVideos reads the saved max as its pivot.
 */
package com.baidu.yunapp.wk.module.video;

import android.content.Context;

import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.module.video.model.VideoItem;
import com.baidu.yunapp.wk.module.video.model.VideoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频列表推荐
 */

public class VideoFeed {

    public static final String TAG = "VideoFeed";

    public static final boolean DEBUG = false;

    /**
     * Bounds of the latest top page and the load-more cursor. -1 means not set yet, which makes
     * onSwipeRequest do its first descending read and makes onLoadmoreRequest fall back to
     * getDefaultTopId.
     */
    public int mQueryTopPageMinId = -1;
    public int mQueryTopPageMaxId = -1;
    public int mQueryBottomId = -1;
    /**
     * Start id for the first swipe read. It is only used while it is above zero.
     */
    public int mInitId = -1;
    public Context mContext = AppContextProvider.getContext();

    public float mDefaultIdRatio;

    public int mFeedPageSize;

    public VideoFeed(int listSize, float defaultRatio) {
        super();

        mFeedPageSize = listSize;
        mDefaultIdRatio = defaultRatio;
    }

    /**
     * Scales the server's top id by mDefaultIdRatio, and the int cast truncates. With a top id of
     * 1001 and a ratio of 0.5, the start id is 500.
     */
    private int getDefaultTopId() {
        int videoId = VideoRequest.requestListVideoTopId(mContext);
        int id = (int) (mDefaultIdRatio * videoId);
        LogHelper.d(TAG, "getDefaultTopId() id = %d", id);
        return id;
    }

    /**
     * Returns the id of the first package video, or -1 when the list is empty.
     */
    public static int getPkgVideoId(Context context, String pkgName) {
        List<VideoItem> pkgVideos = getPkgVideos(context, pkgName, 1, false);
        if ((pkgVideos != null) && (!pkgVideos.isEmpty())) {
            return pkgVideos.get(0).id;
        }

        return -1;
    }

    /**
     * Always returns a list, possibly empty, whose items carry only ids. With a stored pivot above
     * zero, it first asks for nLimit videos with the flag false, then asks for the shortfall with
     * the same pivot and the flag true. For example, nLimit 5 and 2 results gives a second request
     * for 3. Without a pivot, it makes one request with pivot -1.
     */
    public static List<VideoItem> getPkgVideos(Context context, String pkgName,
            int nLimit, boolean isDesc) {
        final int nPivotId = VideoConfigMgr
                .getVideoLastTopPageMaxId(context);

        ArrayList<VideoItem> videos = new ArrayList<>();
        List<VideoModel> results = new ArrayList<>();
        if (nPivotId > 0) {
            List<VideoModel> exist = VideoRequest.requestListPkgVideo(context,
                    pkgName, nLimit, nPivotId, false, isDesc);
            if (null != exist) {
                results.addAll(exist);
            }

            if (results.size() < nLimit) {
                List<VideoModel> newer = VideoRequest.requestListPkgVideo(
                        context, pkgName, nLimit - results.size(), nPivotId,
                        true, isDesc);
                if (newer != null) {
                    results.addAll(newer);
                }
            }
        } else {
            List<VideoModel> exist = VideoRequest.requestListPkgVideo(context,
                    pkgName, nLimit, -1, false, isDesc);
            if (null != exist) {
                results.addAll(exist);
            }
        }

        for (VideoModel video : results) {
            VideoItem item = new VideoItem(video.id);
            videos.add(item);
        }

        return videos;
    }

    /**
     * Returns null when the request returns null, and an empty list when the request has no rows.
     * Callers treat null as an error.
     */
    private List<VideoItem> queryVideos(int id, boolean isDesc) {
        List<VideoItem> records = null;
        List<VideoModel> exist = VideoRequest.requestListVideo(
                AppContextProvider.getContext(), 0, mFeedPageSize, id,
                isDesc);
        if (null != exist) {
            records = new ArrayList<VideoItem>();
            for (VideoModel video : exist) {
                records.add(new VideoItem(video.id));
            }
        }

        return records;
    }

    private String strVideoList(List<VideoItem> records) {
        StringBuilder builder = new StringBuilder();
        if (records == null) {
            return "NULL";
        }

        int index = 0;
        builder.append("(").append(records.size()).append(")->").append("[ ");
        for (VideoItem item : records) {
            if (index > 0) {
                builder.append(", ");
            }

            builder.append(item.id);
            index++;
        }
        builder.append(" ]");

        return builder.toString();
    }

    /**
     * The cursor moves to the last record's id, so the next call continues from there. An empty or
     * failed page leaves the cursor unchanged.
     */
    public List<VideoItem> onLoadmoreRequest() {
        int bottomId = mQueryBottomId < 0 ? getDefaultTopId() : mQueryBottomId;
        LogHelper.d(TAG, "onLoadmoreRequest() bottomId = %d", bottomId);

        List<VideoItem> records = queryVideos(bottomId, true);
        if ((records != null) && (records.size() > 0)) {
            mQueryBottomId = records.get(records.size() - 1).id;
        }
        LogHelper.d(TAG, "onLoadmoreRequest() results = %s, mQueryBottomId = %d",
                strVideoList(records), mQueryBottomId);

        return records;
    }

    public List<VideoItem> onSwipeRequest() {
        int id;
        boolean isDesc = false;
        // This is the first swipe, because one of the bounds is unset. A stored or initial id is
        // raised by one before the descending read, so 120 becomes 121. A value of zero or less is
        // not raised.
        if ((mQueryTopPageMaxId < 0) || (mQueryTopPageMinId < 0)) {
            isDesc = true;
            id = mInitId > 0 ? mInitId : VideoConfigMgr
                    .getVideoLastTopPageMaxId(mContext);
            if (id > 0) {
                id += 1;
            }
        } else {
            id = mQueryTopPageMaxId;
        }

        // No usable start id, so fall back to a fraction of the server's top id.
        if (id < 0) {
            id = getDefaultTopId();
        }

        LogHelper.d(TAG, "onSwipeRequest() id = %d, isDesc? %b", id, isDesc);
        List<VideoItem> records = queryVideos(id, isDesc);
        if ((records != null) && (records.size() > 0)) {
            // On a descending read the first record holds the largest id, so the roles swap.
            // Records 120, 118, 115 give a min of 115 and a max of 120.
            int leastId = records.get(0).id;
            int greatId = records.get(records.size() - 1).id;
            mQueryTopPageMinId = isDesc ? greatId : leastId;
            mQueryTopPageMaxId = isDesc ? leastId : greatId;

            // Seeds the load-more cursor, so load-more starts from the bottom of the first top
            // page.
            if (mQueryBottomId < 0) {
                mQueryBottomId = mQueryTopPageMinId;
            }

            VideoConfigMgr
                    .setVideoLastTopPageMinId(mContext, mQueryTopPageMinId);
            VideoConfigMgr
                    .setVideoLastTopPageMaxId(mContext, mQueryTopPageMaxId);

            // Ascending pages are reversed, so each returned page lists the largest id first, like
            // the descending ones.
            if (!isDesc) {
                Collections.reverse(records);
            }
        }

        LogHelper.d(
                TAG,
                "onSwipeRequest() results = %s, mQueryTopPageMaxId = %d, mQueryTopPageMinId = %d",
                strVideoList(records), mQueryTopPageMaxId,
                mQueryTopPageMinId);

        return records;
    }

    public void setInitId(int id) {
        mInitId = id;
    }

}
