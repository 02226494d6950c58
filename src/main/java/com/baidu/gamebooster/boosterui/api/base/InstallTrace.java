/*
 * Install listener that reports booster_install_event with pkg and status "end" when an installed
 * package matches a download known to the repository; other installs are ignored.
 * BoosterMainFragmentImpl registers it with BoosterCore.
 */
package com.baidu.gamebooster.boosterui.api.base;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.base.InstallListener;
import com.baidu.gamebooster.boosterui.api.BoosterUI;

import java.util.HashMap;
import java.util.Map;

public class InstallTrace implements InstallListener {
    @Override
    public void installed(String pkg) {
        if(BoosterCore.get().getBoosterAppRepository().getDownloadAppByPkgName(pkg) != null){
            Map<String, String> maps = new HashMap<>();
            maps.put(TrackConst.INSTALL_PKG, pkg);
            maps.put(TrackConst.INSTALL_STATUS, "end");
            BoosterUI.getDataStatAgent().reportEvent(TrackConst.INSTALL_EVENT, "", 1, maps);
        }
    }
}
