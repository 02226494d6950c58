package com.baidu.yunapp.wk.module.game.model;

import java.util.List;

/**
 * Games recommended by the recommend server; only package names are sent, the rest comes from the
 * local game list.
 */
public class GameRecommend {
    public List<Game> gameInfos;

    public static class Game {
        public String pkgName;
    }
}
