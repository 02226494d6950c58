package com.baidu.yunapp.wk.module.minigame.veloce.model;

/**
 * A mini game installed in the in-app plugin runtime.
 */
public class VeloceAppInfo {
    public String pkgName;
    public String versionName;
    public int versionCode;

    @Override
    public String toString() {
        return "VeloceAppInfo{" + pkgName + " " + versionName + " (" + versionCode + ")}";
    }
}
