package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A map from one tab index to another (Test.main prints its JSON).
 */
@Keep
data class TabMapping(
    @SerializedName("mapping")
    val mapping: Map<Int, Int>
)
