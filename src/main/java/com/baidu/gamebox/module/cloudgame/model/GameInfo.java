package com.baidu.gamebox.module.cloudgame.model;

/**
 * A cloud game as the cloud-game server knows it, identified by its package name.
 */
public class GameInfo {

    public String pkgName;

    public GameInfo(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public String toString() {
        return "GameInfo[ pkgName = " + pkgName + " ]";
    }
}
