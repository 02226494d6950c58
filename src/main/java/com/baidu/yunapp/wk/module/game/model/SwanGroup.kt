/*
 * Titled group of items; the JSON key cartoonGroup is read into moduleItemDetailList.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SwanGroup(
    @SerializedName("title") val title: String,
    @SerializedName("cartoonGroup") val moduleItemDetailList: List<ModuleItemDetail>
)
