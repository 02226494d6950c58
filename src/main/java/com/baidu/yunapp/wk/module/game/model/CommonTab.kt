/*
 * Gson model for one tab: two icon integers, a name of any JSON type, and an action code.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommonTab(
    @SerializedName("icon")
    val icon: Int,
    @SerializedName("iconSelect")
    val iconSelect: Int,
    @SerializedName("name")
    val name: Any,
    @SerializedName("action")
    val action: Int = 1
)
