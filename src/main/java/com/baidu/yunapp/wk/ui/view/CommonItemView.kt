/*
 * Shows one game entry as a rounded icon and a shortened name, and renders again whenever the item
 * or the corner radius changes. The corner starts from a dimension resource, and setCorner
 * replaces it with a dp value converted to pixels. A click passes the stored tab and item to
 * swanMtj.
 */
package com.baidu.yunapp.wk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import core.common.utils.app.AppContextProvider

import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.module.swan.swanMtj
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import kotlinx.android.synthetic.main.common_item.view.*

class CommonItemView : FrameLayout {

    private var mGameInfo: ModuleItemDetail? = null

    private var mIconCorner = 0

    private var mFromTab: LayoutConfig.ModuleTab? = null

    // Read from resources on each access, in pixels with any fraction dropped.
    private val cornerSize: Int
        get() {
            return context.resources.getDimension(R.dimen.cover_radius).toInt()
        }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.common_item, this, true)
        mIconCorner = cornerSize
    }

    private fun updateView() {
        // With no item set, the view keeps whatever icon, name and click listener it showed
        // before.
        mGameInfo ?: return

        // Loads through the application context, so the request is not tied to this view's
        // activity lifecycle.
        Glide.with(AppContextProvider.get())
            .load(mGameInfo?.icon)
            .placeholder(R.drawable.image_load_default_drawable)
            .error(R.drawable.image_load_default_drawable)
            .dontAnimate()
            .transform(CenterCrop(), RoundedCorners(mIconCorner))
            .into(mItemIcon)

        // The listener reads mFromTab only when clicked, so setTab may be called before or after
        // setGameInfo.
        setOnClickListener {
            swanMtj(mFromTab, mGameInfo)
        }

        // Names longer than four characters are cut to three plus an ellipsis
        if (mGameInfo?.name != null && mGameInfo!!.name!!.length > 4) {
            // A five-character name such as ABCDE shows as ABC..., while a four-character name
            // stays whole.
            mItemName.text = mGameInfo?.name!!.substring(0, 3) + "..."
        } else {
            mItemName.text = mGameInfo?.name ?: ""
        }
    }

    fun setCorner(radius: Float) {
        mIconCorner = CommonUtil.dip2px(context, radius)
        updateView()
    }

    fun setGameInfo(info: ModuleItemDetail?) {
        mGameInfo = info
        updateView()
    }

    fun setTab(tab: LayoutConfig.ModuleTab?) {
        mFromTab = tab
    }
}
