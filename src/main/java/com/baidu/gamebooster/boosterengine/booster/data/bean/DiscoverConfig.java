package com.baidu.gamebooster.boosterengine.booster.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * discover.json: the games the backend offers.
 */
public class DiscoverConfig {
    public List<RemoteApp> apps = new ArrayList<>();

    @Override
    public String toString() {
        return "DiscoverConfig{apps=" + apps.size() + "}";
    }
}
