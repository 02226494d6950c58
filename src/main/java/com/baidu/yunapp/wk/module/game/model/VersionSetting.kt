package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The "clear_cache" cloud config: per app version name, whether the module cache is cleared.
 */
@Keep
data class VersionSetting(
    @SerializedName("version") val version: Map<String, SettingInfo>?
) {
    @Keep
    data class SettingInfo(
        @SerializedName("needClear") val needClear: Boolean = false
    )
}
