package com.baidu.yunapp.wk.module.game.list

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.ui.view.LayoutConfig
import com.baidu.yunapp.wk.ui.view.WKGameItemYView

/**
 * The rows of a game list: one WKGameItemYView per item, drawn for the module layout fromType and
 * credited to the tab set with setTab (the tab whose "show all" opened the list).
 */
open class WKGameYAdapter(protected val context: Context) : RecyclerView.Adapter<WKGameYAdapter.GameHolder>() {

    companion object {
        private var sTab: LayoutConfig.ModuleTab? = null

        fun setTab(tab: LayoutConfig.ModuleTab?) {
            sTab = tab
        }
    }

    class GameHolder(val item: WKGameItemYView) : RecyclerView.ViewHolder(item)

    private val mData = mutableListOf<ModuleItemDetail>()

    private var mFromType = LayoutConfig.ModuleUi.LAYOUT_TITLE.ordinal

    fun setData(data: List<ModuleItemDetail>?) {
        mData.clear()
        data?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    fun setFromType(fromType: Int) {
        mFromType = fromType
        notifyDataSetChanged()
    }

    /**
     * The row view; a subclass may give a WKGameItemYView that shows more.
     */
    protected open fun createItem(): WKGameItemYView = WKGameItemYView(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHolder {
        val item = createItem()
        item.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        return GameHolder(item)
    }

    override fun onBindViewHolder(holder: GameHolder, position: Int) {
        holder.item.setFromType(mFromType)
        holder.item.moduleTab(sTab)
        holder.item.setGameId(mData[position])
    }

    override fun getItemCount(): Int = mData.size
}
