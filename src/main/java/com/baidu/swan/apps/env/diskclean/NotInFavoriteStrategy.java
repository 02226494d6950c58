/*
 * Removes the apps the user has saved as favorites from a list of app ids that are candidates for
 * disk cleanup, so favorites keep their cached data. A null list gives null, and an empty favorite
 * set returns the list unchanged.
 */
package com.baidu.swan.apps.env.diskclean;

import androidx.annotation.Nullable;
import android.util.Log;

import com.baidu.swan.apps.favordata.SwanFavorDataManager;
import com.baidu.swan.apps.favordata.SwanFavorItemData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 缓存清理策略-不在收藏夹数据描述类
 * 从待清理列表中过滤掉已收藏的小程序。
 */
public class NotInFavoriteStrategy implements IDiskCleanStrategy {

    private static final String TAG = "IDiskCleanStrategy";

    @Nullable
    @Override
    public List<String> apply(@Nullable List<String> originAppId) {
        if (originAppId == null) {
            return null;
        }
        List<SwanFavorItemData> localFavorData =
                SwanFavorDataManager.getInstance().getLocalFavorData();
        if (localFavorData.size() == 0) {
            // 用户一个收藏都没有，不予过滤
            return originAppId;
        }
        Set<String> sourceSet = new HashSet<>();
        for (SwanFavorItemData data : localFavorData) {
            sourceSet.add(data.getAppKey());
        }
        // removeAll edits the caller's list in place and drops every copy of a matched id: [a, b,
        // c, b] with favorites {b} becomes [a, c], and that same list object is returned.
        originAppId.removeAll(sourceSet);
        if (DEBUG) {
            Log.d(TAG, "共" + sourceSet.size() + "条收藏，尝试过滤");
        }
        return originAppId;
    }
}
