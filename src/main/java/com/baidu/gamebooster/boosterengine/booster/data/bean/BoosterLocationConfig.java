package com.baidu.gamebooster.boosterengine.booster.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * location.json: the regions a game can be boosted through.
 */
public class BoosterLocationConfig {

    public static class BoosterLocation {
        public String key;
        public String name;
    }

    public List<BoosterLocation> locations = new ArrayList<>();
}
