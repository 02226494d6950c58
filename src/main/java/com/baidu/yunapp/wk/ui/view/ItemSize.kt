package com.baidu.yunapp.wk.ui.view

import android.util.TypedValue

import com.baidu.yunapp.wk.utils.UiUtils

import core.common.utils.app.AppContextProvider

/**
 * Widths of module items. A module row spans the screen less the page margins (15dp each side, the
 * horizontal padding of home_layout_item); all values are pixels.
 */
object ItemSize {

    private const val PAGE_MARGIN_DP = 30f

    private fun rowWidth(): Int = UiUtils.getScreenWidth(AppContextProvider.context()) - dpToPx(PAGE_MARGIN_DP)

    private fun dpToPx(dp: Float): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            AppContextProvider.context().resources.displayMetrics).toInt()

    /**
     * Width of one of span items side by side with a gap of divide between neighbours and none at
     * the row's ends.
     */
    fun itemWidth(divide: Int, span: Int): Int = (rowWidth() - divide * (span - 1)) / span

    /**
     * Width of one of count items that share a row with no gaps.
     */
    fun itemWidth(count: Int): Int = rowWidth() / count

    /**
     * Gap between span items itemDp wide each, so that they fill the row.
     */
    fun divideWidth(span: Int, itemDp: Float): Int = (rowWidth() - span * dpToPx(itemDp)) / (span - 1)
}
