package com.baidu.yunapp.wk.module.game.model;

import java.util.List;

/**
 * A named group of games from the game list response. Group 0 is the local play history.
 */
public class Group {
    public int groupId;
    public String groupName;
    public List<WKGameInfo> gameInfos;

    public boolean isEmpty() {
        return gameInfos == null || gameInfos.isEmpty();
    }
}
