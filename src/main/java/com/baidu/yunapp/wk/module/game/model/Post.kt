/*
 * Groups an appName, sid and actionFlag with a list of Scheme entries, each pairing a scheme
 * string with its type.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Post(
    @SerializedName("actionFlag") val actionFlag: Int,
    @SerializedName("appName") val appName: String,
    @SerializedName("schemes") val schemes: List<Scheme>,
    @SerializedName("sid") val sid: String
)
