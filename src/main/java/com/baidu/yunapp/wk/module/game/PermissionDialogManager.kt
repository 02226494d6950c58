package com.baidu.yunapp.wk.module.game

import android.content.Context

import com.baidu.gamebox.common.utils.LogHelper

/**
 * Play entry of the home items and the game detail page: a game of the apps API, known by its id,
 * is played through WKGameManager (installed copy, queue, cloud or mini-game play) by its package
 * name. A game that HomeDataManager does not know gets the "no such game" toast.
 */
class PermissionDialogManager private constructor() {

    fun playGameY(context: Context, gameId: Int, from: String) {
        val pkg = HomeDataManager.getPkgFromId(gameId)
        LogHelper.d(TAG, "playGameY() id = %d, pkg = %s, from = %s", gameId, pkg, from)
        if (pkg == null) {
            DataPack.notYunGame()
            return
        }
        WKGameManager.getInstance(context).playGame(pkg, from)
    }

    companion object {
        private const val TAG = "PermissionDialogManager"
        private val sInstance = PermissionDialogManager()

        @JvmStatic
        fun getInstance(): PermissionDialogManager? = sInstance
    }
}
