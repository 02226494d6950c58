/*
 * Runs start-up cache resets. It reads the remote "clear_cache" JSON through NetConfig, parses it
 * with Gson into the model VersionSetting, and clears YCache when the entry for one fixed version
 * key has needClear set. Separately, it clears WKAppConfigMgr once, guarded by a persisted flag
 * that is set right after the clear.
 */
package com.baidu.yunapp.wk.module.game;

import android.content.Context;

import com.baidu.yunapp.wk.base.WKAppConfigMgr;
import com.baidu.yunapp.wk.module.game.model.YCache;
import com.baidu.yunapp.wk.net.NetConfig;
import core.common.utils.app.AppContextProvider;
import com.google.gson.Gson;

import java.util.Map;

public final class VersionSetting {
    public static final VersionSetting INSTANCE = new VersionSetting();

    public final void versionSettingInit() {
        Context context = AppContextProvider.getContext();
        String json = NetConfig.fetch(context).optString("clear_cache");

        if(json != null){
            // An empty string is treated like a missing value, so nothing is parsed.
            String jsonVal = json.length() > 0 ? json : null;
            if(jsonVal != null){
                Gson gson = new Gson();
                com.baidu.yunapp.wk.module.game.model.VersionSetting setting =
                        gson.fromJson(jsonVal, com.baidu.yunapp.wk.module.game.model.VersionSetting.class);
                if(setting != null){
                    Map<String, com.baidu.yunapp.wk.module.game.model.VersionSetting.SettingInfo> versions = setting.getVersion();
                    if(versions != null){
                        // Only this one version key is checked, and all other entries in the map
                        // are ignored.
                        com.baidu.yunapp.wk.module.game.model.VersionSetting.SettingInfo info = versions.get("5.2.2");
                        if(info != null){
                            if(info.getNeedClear()){
                                YCache.INSTANCE.clear();
                            }
                        }
                    }
                }
            }
        }
        // This runs whatever the remote config says. The flag is set after the clear, so later
        // launches skip it.
        if (!WKAppConfigMgr.getCache(context)) {
            WKAppConfigMgr.clear();
            WKAppConfigMgr.setCache(context, true);
        }
    }
}
