/*
 * One scheme string paired with a type label, both kept as strings.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Scheme(
    @SerializedName("scheme") val scheme: String,
    @SerializedName("type") val type: String
)
