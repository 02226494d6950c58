/*
 * Gson response envelope whose JSON key "data" holds the AdInfo, beside code, status, message and
 * timestamp.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HkVideoAd(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val adInfo: AdInfo,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("timestamp")
    val timestamp: Long
)
