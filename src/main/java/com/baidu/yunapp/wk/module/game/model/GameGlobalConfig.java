package com.baidu.yunapp.wk.module.game.model;

/**
 * The "globalConfig" object of the game list response. DEFAULT stands in when the server sends
 * none.
 */
public class GameGlobalConfig {
    public static final GameGlobalConfig DEFAULT = new GameGlobalConfig();
}
