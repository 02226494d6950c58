package com.baidu.swan.apps.env.diskclean;

import com.baidu.swan.apps.SwanAppLibConfig;

import java.util.List;

/**
 * 缓存清理策略：从待清理的小程序列表中选出真正要清理的那些。
 */
public interface IDiskCleanStrategy {

    boolean DEBUG = SwanAppLibConfig.DEBUG;

    /**
     * @param originAppId app keys proposed for cleaning
     * @return the app keys to clean
     */
    List<String> apply(List<String> originAppId);
}
