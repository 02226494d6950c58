package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The "wk_home_menu" cloud config: menu lists keyed by app version name, or "common" for all.
 */
@Keep
data class HomMenuConfig(
    @SerializedName("version") val version: Map<String, MutableList<Menu>>?
) {
    /**
     * One menu entry.
     */
    @Keep
    class Menu
}
