/*
 * Shows a titled, horizontally scrolling strip of CommonItemView cells, built from
 * home_layout_item, which it inflates into itself. refresh stores the config and collapses the
 * view to zero height when there is no config or its list is empty. It then rebinds the adapter,
 * hides the right-hand text view and sets the title. setGroup only records a tab, and every cell
 * reads that tab when it is bound. The tab therefore reaches only cells bound after the call, such
 * as those rebound by the next refresh.
 */
package com.baidu.yunapp.wk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.module.game.model.CommonExtension
import com.baidu.yunapp.wk.module.game.model.ModuleConfig
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.ui.view.LayoutConfig.ModuleTab

/**
 * 应用吧
 */
class ModuleUIView6 : FrameLayout {

    /**
     * The adapter's only data source, replaced as a whole on each refresh.
     */
    private var swanGroup: ModuleConfig? = null

    private var mEntranceAdapter: RecommendAdapter? = null
    /**
     * The tab handed to each cell until setGroup changes it.
     */
    private var mGroupType: ModuleTab = ModuleTab.MODULE_TAB_DISCUSS

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.home_layout_item, this, true)
        val view = findViewById<RecyclerView>(com.baidu.yunapp.R.id.mItems)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        mEntranceAdapter = RecommendAdapter()
        view.layoutManager = manager
        view.adapter = mEntranceAdapter
        // Nested scrolling is turned off and the size is marked fixed, so the strip does not take
        // part in its parent's nested scrolling.
        view.isNestedScrollingEnabled = false
        view.setHasFixedSize(true)
    }

    fun refresh(data: ModuleConfig?) {
        this.swanGroup = data
        // A null config or an empty list gives a height of 0, so the section takes no space. A
        // list of 3 gives a height that wraps its content.
        layoutParams = if (swanGroup != null && !swanGroup!!.list.isNullOrEmpty()) {
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        } else {
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
            )
        }
        // Every visible cell is rebound from the new swanGroup.
        mEntranceAdapter?.notifyDataSetChanged()
        // with(CommonExtension) brings the visible extension into scope for this call.
        with(CommonExtension) { findViewById<TextView>(R.id.mRight).visible(false) }
        findViewById<TextView>(R.id.mTitle).text =
            data?.moduleName ?: ""
    }

    fun setGroup(
        groupType: ModuleTab,
    ) {
        //设置分组
        mGroupType = groupType
    }


    inner class RecommendAdapter : RecyclerView.Adapter<RecommendAdapter.RecommendHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendHolder {
            val frameLayout = CommonItemView(parent.context)
            frameLayout.layoutParams =
                ViewGroup.LayoutParams(ItemSize.itemWidth(5), ViewGroup.LayoutParams.WRAP_CONTENT)
            return RecommendHolder(frameLayout)

        }

        override fun getItemCount(): Int {
            return swanGroup?.list?.size ?: 0
        }

        fun getItem(index: Int): ModuleItemDetail? {
            return swanGroup?.list?.get(index)
        }

        override fun onBindViewHolder(recommendHolder: RecommendHolder, position: Int) {
            val menu = recommendHolder.itemView as CommonItemView
            // The corner radius and tab are reapplied on each bind, because recycled cells may
            // have come from earlier data.
            menu.setCorner(50f)
            // Read at bind time, so this picks up whatever setGroup last stored.
            menu.setTab(mGroupType)
            menu.setGameInfo(getItem(position))
        }

        inner class RecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
