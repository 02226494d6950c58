// Stand-in for the mini-app runtime's favourites store (com.baidu.swan.apps.favordata, a host
// program, not served): the favourites kept on this device, in memory. The runtime that would add
// to it is not here; the list starts empty and its owner adds to it.
package com.baidu.swan.apps.favordata;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SwanFavorDataManager {

    private static final SwanFavorDataManager sInstance = new SwanFavorDataManager();

    private final List<SwanFavorItemData> mLocalFavorData = new CopyOnWriteArrayList<>();

    private SwanFavorDataManager() {
    }

    public static SwanFavorDataManager getInstance() {
        return sInstance;
    }

    /**
     * The favourites on this device, the live list.
     */
    public List<SwanFavorItemData> getLocalFavorData() {
        return mLocalFavorData;
    }
}
