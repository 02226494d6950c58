package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The "wk_home_tab" cloud config: bottom tabs (actions 1-4) and home sub-pages (actions 10-15).
 */
@Keep
data class TabSwitch(
    @SerializedName("homeTab") val homeTab: List<HomeTab>?,
    @SerializedName("homeAction") val homeAction: List<HomeTab>?
) {
    @Keep
    data class HomeTab(
        @SerializedName("action") val action: Int,
        @SerializedName("enable") val enable: Boolean,
        @SerializedName("tab") val tab: String
    )
}
