package com.baidu.yunapp.wk.module.game

import android.content.Context

import com.baidu.gamebox.common.utils.LogHelper
import com.baidu.yunapp.wk.R
import com.daldato.optimizer.ui.CommonDialog

/**
 * Play entry of the home items and the game detail page: a game of the apps API, known by its id,
 * is played through WKGameManager (installed copy, queue, cloud or mini-game play) by its package
 * name. A game that HomeDataManager does not know gets the "no such game" toast.
 *
 * It also asks for the permissions that play needs, one dialog at a time: type
 * [TYPE_FLOATING] explains the overlay permission that the floating queue bar needs.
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

    /**
     * The player's answer: right is the go-ahead, left the refusal; which is the dialog's type.
     */
    interface DialogClick {
        fun onClickRight(which: Int)

        fun onClickLeft(which: Int)
    }

    private var mDialog: CommonDialog? = null

    fun showPermissionDialog(context: Context, type: Int, click: DialogClick) {
        dismiss()
        val dialog = CommonDialog(context)
        dialog.setTitle(R.string.permission_dialog_title)
        dialog.setMessage(if (type == TYPE_FLOATING) R.string.permission_dialog_floating_msg else R.string.permission_dialog_msg)
        dialog.setOkBtn(R.string.permission_dialog_ok) { click.onClickRight(type) }
        dialog.setCancelBtn(R.string.permission_dialog_cancel) { click.onClickLeft(type) }
        dialog.show()
        mDialog = dialog
    }

    fun dismiss() {
        mDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        mDialog = null
    }

    companion object {
        /** The overlay permission of the floating queue bar. */
        const val TYPE_FLOATING = 2
        private const val TAG = "PermissionDialogManager"
        private val sInstance = PermissionDialogManager()

        @JvmStatic
        fun getInstance(): PermissionDialogManager? = sInstance
    }
}
