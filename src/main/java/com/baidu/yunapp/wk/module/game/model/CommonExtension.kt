/*
 * View helpers for clearing a background, showing or hiding a view, and checking visibility.
 */
package com.baidu.yunapp.wk.module.game.model

import android.view.View

object CommonExtension {

    fun View.clearBac() {
        setBackgroundDrawable(null)
    }

    /**
     * Passing false gives GONE, not INVISIBLE, so the view also frees its layout space.
     */
    fun View.visible(visible: Boolean = true) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A null view counts as not visible.
     */
    fun isVisible(view: View?): Boolean = view?.visibility == View.VISIBLE
}
