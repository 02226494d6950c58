package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Game list response of the apps API. Every field has a default, so absent keys keep them.
 */
@Keep
data class Game(
    @SerializedName("apps") val apps: List<GameDetail>? = null
) {
    /**
     * One game. tags is a comma-separated list; score is sent as text.
     */
    @Keep
    data class GameDetail(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("name") val name: String = "",
        @SerializedName("pkg") val pkg: String = "",
        @SerializedName("logo") val logo: String = "",
        @SerializedName("cover") val cover: String = "",
        @SerializedName("banner") val banner: String = "",
        @SerializedName("intro") val intro: String = "",
        @SerializedName("brief") val brief: String = "",
        @SerializedName("tags") val tags: String = "",
        @SerializedName("score") val score: String = "",
        @SerializedName("updateTime") val updateTime: Long = 0,
        @SerializedName("downloadUrl") val downloadUrl: String = "",
        @SerializedName("enableDownload") val isEnableDownload: Boolean = false,
        @SerializedName("quick") val isQuick: Boolean = false,
        @SerializedName("quickRom") val quickRom: Int = 0,
        @SerializedName("quickVersion") val quickVersion: Int = 0,
        @SerializedName("enableQueue") val isEnableQueue: Boolean = false,
        @SerializedName("accountEnable") val isAccountEnable: Boolean = false,
        @SerializedName("sensorSwitch") val isSensorSwitch: Boolean = false
    )
}
