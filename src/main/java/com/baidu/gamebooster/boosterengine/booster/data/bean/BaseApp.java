package com.baidu.gamebooster.boosterengine.booster.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A boostable item: the region keys it may be boosted through, and the one chosen.
 */
public abstract class BaseApp implements IBoosterApp {
    public List<String> locations = new ArrayList<>();
    public String boosterLocation;
    public long lastOptTime;

    @Override
    public String getBoosterLocation() {
        return boosterLocation;
    }

    @Override
    public void setBoosterLocation(BoosterLocationConfig.BoosterLocation location) {
        boosterLocation = location.key;
    }

    @Override
    public long getLastOptTime() {
        return lastOptTime;
    }

    @Override
    public void setLastOptTime(long lastOptTime) {
        this.lastOptTime = lastOptTime;
    }
}
