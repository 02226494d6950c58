/*
 * Gson target for one listed item, combining game fields like score and icon with text fields like
 * title and brief in one shape.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin emits a no-arg constructor Gson can use and absent keys
 * stay empty or zero; only yunGame and localIcon are mutable.
 */
@Keep
data class ModuleItemDetail(
    @SerializedName("score") val score: String = "",
    @SerializedName("icon") val icon: String = "",
    @SerializedName("cover") val cover: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("tag") val tag: String = "",
    @SerializedName("source") val source: String = "",
    @SerializedName("ak") val appKey: String = "",

    @SerializedName("title") val title: String = "",
    @SerializedName("brief") val brief: String = "",
    @SerializedName("updateTime") val updateTime: String = "",
    @SerializedName("page") val page: String = "",

    @SerializedName("type") val type: Int = 0,
    @SerializedName("id") val id: Int = 0,
    @SerializedName("keyword") val keyword: String = "",

    @SerializedName("jumpUrl") val jumpUrl: String = "",
    @SerializedName("yunapp") var yunGame: Game.GameDetail? = null,
    @SerializedName("localIcon") var localIcon: Int = 0
)
