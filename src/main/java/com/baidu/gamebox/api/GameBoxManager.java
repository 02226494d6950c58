package com.baidu.gamebox.api;

import com.baidu.gamebox.api.handler.GameAdHandler;
import com.baidu.gamebox.api.handler.GameExperienceHandler;
import com.baidu.gamebox.api.handler.GamePlayHandler;
import com.baidu.gamebox.api.handler.GameQueueHandler;

/**
 * The gamebox SDK's registry of the host app's handlers. A handler that the host has not set is
 * null, and the SDK then takes its own path (its own quit dialog, time limits, queue dialog).
 */
public class GameBoxManager {
    public static final String VERSION = "3.0_1";

    private static volatile GamePlayHandler sGamePlayHandler;
    private static volatile GameExperienceHandler sGameExperienceHandler;
    private static volatile GameQueueHandler sGameQueueHandler;
    private static volatile GameAdHandler sGameAdHandler;

    public static String getVersion() {
        return VERSION;
    }

    public static GamePlayHandler getGamePlayHandler() {
        return sGamePlayHandler;
    }

    public static void setGamePlayHandler(GamePlayHandler handler) {
        sGamePlayHandler = handler;
    }

    public static GameExperienceHandler getGameExperienceHandler() {
        return sGameExperienceHandler;
    }

    public static void setGameExperienceHandler(GameExperienceHandler handler) {
        sGameExperienceHandler = handler;
    }

    public static GameQueueHandler getGameQueueHandler() {
        return sGameQueueHandler;
    }

    public static void setGameQueueHandler(GameQueueHandler handler) {
        sGameQueueHandler = handler;
    }

    public static GameAdHandler getGameAdHandler() {
        return sGameAdHandler;
    }

    public static void setGameAdHandler(GameAdHandler handler) {
        sGameAdHandler = handler;
    }
}
