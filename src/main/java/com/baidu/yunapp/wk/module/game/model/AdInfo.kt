/*
 * Gson model pairing an ActionRule with the logId string that comes with it.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AdInfo(
    @SerializedName("actionRule")
    val actionRule: ActionRule,
    @SerializedName("logId")
    val logId: String
)
