package com.baidu.gamebooster.boosterengine.booster.data.bean;

/**
 * One game of the whitelist game.json.
 */
public class LegalGame {
    public String package_name;
}
