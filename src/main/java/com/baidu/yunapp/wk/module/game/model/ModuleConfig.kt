/*
 * Gson model for one module's configuration, nesting a ModuleInfoListDto beside sort, tab and UI
 * integers.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModuleConfig(
    @SerializedName("extra")
    val extra: String,
    @SerializedName("moduleInfoListDto")
    val moduleInfoListDto: ModuleInfoListDto,
    @SerializedName("moduleName")
    val moduleName: String,
    @SerializedName("moduleTab")
    val moduleTab: Int,
    @SerializedName("moduleUi")
    val moduleUi: Int,
    @SerializedName("sort")
    val sort: Int,
    @SerializedName("list")
    var list:MutableList<ModuleItemDetail> = ArrayList()
)
