/*
 * Module payload: a count alongside the module configurations Gson reads from moduleConfigList.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModuleList(
    @SerializedName("count")
    val count: Int,
    @SerializedName("moduleConfigList")
    val moduleConfigList: List<ModuleConfig>
)
