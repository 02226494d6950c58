/*
 * Shows a ranked movie grid of at most eight bili_index_item cells, four per row. Each cell's
 * index label takes its background from bac according to its position. refresh sets the right-hand
 * label and stores the config before passing it to the base class. rightClick parses the config's
 * extra JSON into a ModuleItemDetail and passes it, with moduleTab, to swanMtj. BiliItem fills in
 * each cell's content.
 */
package com.baidu.yunapp.wk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.display.app.android.ext.DensityUtil

import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.module.game.fragment.item.BiliItem
import com.baidu.yunapp.wk.module.game.model.ModuleConfig
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.module.swan.swanMtj
import com.google.gson.Gson

/**
 * 电影
 *
 */
class ModuleUIView8 : CommonGirdView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
    }


    companion object {
        const val SPAN_COUNT = 4
        const val MAX_SHOW = 8
    }

    override fun getMaxShow() = MAX_SHOW

    override fun getSpanCount() = SPAN_COUNT


    override fun divideWidth(): Int {
        return DensityUtil.dpToPx(context, 10)
    }

    private var mData: ModuleConfig? = null

    override fun getTitle(): String {
        return mData?.moduleName ?: ""
    }

    override fun refresh(data: Any?) {
        // Set on every refresh, before the config is stored.
        setRightText(R.string.bili_index_more)
        mData = data as ModuleConfig
        super.refresh(data)
    }

    override fun rightClick() {
        super.rightClick()
        // Any Throwable from parsing or from swanMtj is swallowed, so a bad extra only stops the
        // extra action on click. A null extra makes Gson return null, so swanMtj gets a null
        // detail.
        try {
            val gson = Gson()
            val detail = gson.fromJson(mData?.extra,ModuleItemDetail::class.java)
            swanMtj(this.moduleTab, detail)
        } catch (e: Throwable) {
        }
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return MovieAdapter()
    }


    inner class MovieAdapter : RecyclerView.Adapter<MovieAdapter.MovieHolder>() {

        /**
         * One drawable per rank slot. The eight entries match MAX_SHOW, so every shown position, 0
         * to 7, has its own background.
         */
        val bac = listOf(
            R.drawable.movie_index_one,
            R.drawable.movie_index_two,
            R.drawable.movie_index_three,
            R.drawable.movie_index_four,
            R.drawable.movie_index_five,
            R.drawable.movie_index_six,
            R.drawable.movie_index_seven,
            R.drawable.movie_index_eight,
        )

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.bili_index_item, parent, false)
            view.layoutParams = ViewGroup.LayoutParams(itemWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
            return MovieHolder(view)
        }

        override fun getItemCount(): Int {

            val size = mData?.list?.size ?: 0
            // For example, 11 movies show 8, and 5 movies show 5.
            if (size >= getMaxShow()) {
                return getMaxShow()
            }
            return size
        }


        override fun onBindViewHolder(cartoonHolder: MovieHolder, position: Int) {
            val itemData = mData?.list?.get(position)
            cartoonHolder.itemView.let {
                // bac[position] is always in range, because getItemCount never goes above 8.
                it.findViewById<TextView>(R.id.mBiliIndex).setBackgroundResource(bac[position])
                BiliItem.biliIndexItem(itemData, it, moduleTab)
            }

        }

        inner class MovieHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
