/*
 * Top-level response envelope: the JSON data object maps to moduleList, beside code, message,
 * status and timestamp fields.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ModuleSetting(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val moduleList: ModuleList,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("timestamp")
    val timestamp: Long
)
