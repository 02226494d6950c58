/*
 * Gson wrapper pairing a count with a list of ModuleInfoEntity records.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModuleInfoListDto(
    @SerializedName("count")
    val count: Int,
    @SerializedName("moduleInfoEntityList")
    val moduleInfoEntityList: List<ModuleInfoEntity>
)
