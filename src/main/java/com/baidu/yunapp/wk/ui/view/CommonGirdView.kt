/*
 * Lays out a titled section whose items sit in a non-scrolling vertical grid. Subclasses supply
 * the title, span count, adapter and divider width, and the base class wires them into the
 * inflated list during construction. Callers push new data through refresh, which stores the tab
 * and passes the data to the overridable refresh(data). By default that redraws the grid and
 * title.
 */
package com.baidu.yunapp.wk.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.display.app.android.ext.DensityUtil

import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.module.game.model.CommonExtension.isVisible
import com.baidu.yunapp.wk.module.game.model.CommonExtension.visible

import kotlinx.android.synthetic.main.home_layout_item.view.*
// View's own (hidden) field mRight would win over the synthetic view of the same name.
import kotlinx.android.synthetic.main.home_layout_item.view.mRight as mRightView

abstract class CommonGirdView : FrameLayout {

    var moduleTab: LayoutConfig.ModuleTab? = null

    private var mGridAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = null

    private var mGridLayoutManger: GridLayoutManager? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    /**
     * Runs from both constructors, so getAdapter, getSpanCount and divideWidth are called before
     * subclass property initializers have run, and their overrides must not rely on subclass
     * fields.
     */
    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.home_layout_item, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mGridAdapter = getAdapter()
        mGridLayoutManger = GridLayoutManager(context, getSpanCount(), GridLayoutManager.VERTICAL, false)

        mItems?.layoutManager = mGridLayoutManger
        mItems?.adapter = mGridAdapter
        mItems?.isNestedScrollingEnabled = false
        mItems?.setHasFixedSize(true)
        // The decoration reads divideWidth once here, so later changes to its result do not reach
        // the spacing.
        mItems?.addItemDecoration(GridItemDecoration())

        mRightView?.setOnClickListener {
            rightClick()
        }
    }

    abstract fun getTitle(): String

    abstract fun getSpanCount(): Int

    abstract fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>

    abstract fun getMaxShow(): Int

    open fun rightClick() {

    }

    private fun refresh() {
        mGridAdapter?.notifyDataSetChanged()
        mTitle?.text = getTitle()
    }

    /**
     * Stores the tab first so overrides of refresh(data) can read moduleTab. With no arguments it
     * uses the home tab and null data.
     */
    fun refresh(data: Any? = null, tab: LayoutConfig.ModuleTab = LayoutConfig.ModuleTab.MODULE_TAB_HOME) {
        moduleTab = tab
        refresh(data)
    }

    /**
     * Ignores the data and only rebinds the adapter and title, so an override must call it or redo
     * that work.
     */
    open fun refresh(data: Any?) {
        refresh()
    }

    open fun divideWidth(): Int {
        return DensityUtil.dpToPx(context, 20)
    }

    fun itemWidth(): Int {
        return ItemSize.itemWidth(divideWidth(), getSpanCount())
    }

    inner class GridItemDecoration : RecyclerView.ItemDecoration() {

        var mSpace = divideWidth()

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // A layout manager that is not a GridLayoutManager makes this cast throw. With no
            // manager set, one column is assumed.
            val spanCount = parent.layoutManager?.run {
                (this as GridLayoutManager).spanCount
            } ?: 1

            val position = parent.getChildLayoutPosition(view)
            val column = position % spanCount

            // Spread the gap evenly so every column keeps the same width
            outRect.left = column * mSpace / spanCount
            // With spanCount 3 and mSpace 60, the left/right offsets are 0/40, 20/20 and 40/0, so
            // each column gives up 40 pixels and every gap between columns is 60.
            outRect.right = mSpace - (column + 1) * mSpace / spanCount

            // With a visible title the first row gets no top gap
            if (isVisible(mTitle)) {
                // Checked on each layout pass, so after titleGone the first row also gets a top
                // gap.
                if (position >= spanCount) {
                    outRect.top = mSpace
                }
            } else {
                outRect.top = mSpace
            }
        }

    }

    open fun setRightText(resId: Int) {
        mRightView?.setText(resId)
        mRightView?.visible(true)
    }

    fun titleGone() {
        mTitle?.visible(false)
        mRightView?.visible(false)
    }
}
