/*
 * Gson model for one module info record with its id, moduleConfigId, sort and fieldValue string.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModuleInfoEntity(
    @SerializedName("createTime")
    val createTime: Any,
    @SerializedName("createdBy")
    val createdBy: Any,
    @SerializedName("fieldValue")
    val fieldValue: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("moduleConfigId")
    val moduleConfigId: Int,
    @SerializedName("sort")
    val sort: Int,
    @SerializedName("updateTime")
    val updateTime: Any,
    @SerializedName("updatedBy")
    val updatedBy: Any
)
