package com.baidu.yunapp.wk.module.game.fragment.item

import com.brivitor.sdk.BriviTorSdk

import core.common.utils.app.AppContextProvider

/**
 * The cloud-phone entry (items of type -1).
 */
object EntranceItem {

    /**
     * Opens the cloud-phone SDK's pages, where the user's cloud phones are used and bought.
     */
    fun jumCloudPhone() {
        BriviTorSdk.launch(AppContextProvider.context())
    }
}
