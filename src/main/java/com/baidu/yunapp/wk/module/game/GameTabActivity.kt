/*
 * Lists the modules of one tab, with each row laid out by LayoutConfig according to that module's
 * moduleUi. The tab and title come from companion fields, and while mTab is null nothing is loaded
 * or bound. doRefreshData starts a background fetch through DataPack and registers a callback for
 * when data for the tab arrives. It also shows any modules already held. Each time data arrives,
 * realData updates the loading view and refreshes the list on the UI thread.
 */
package com.baidu.yunapp.wk.module.game

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.module.game.model.ModuleConfig
import com.baidu.yunapp.wk.ui.view.LayoutConfig
import com.baidu.yunapp.wk.ui.view.WKLoadingView
import com.daldato.optimizer.utils.NetworkUtils

class GameTabActivity : CommonListActivity() {

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return LiveAdapter()
    }

    /**
     * Replaced as a whole by each HomeModuleManager callback. The adapter reads it directly, so
     * the new contents show only after refresh().
     */
    private var moduleList: MutableList<ModuleConfig>? = mutableListOf()

    /**
     * Stores the callback's list first, then posts the loading-view update and refresh to the UI
     * thread.
     */
    private fun realData() {
        mTab?.let { tab ->
            HomeModuleManager.getModuleList(tab) {
                moduleList = it
                runOnUiThread {
                    moduleList?.let {
                        if (it.size > 0) {
                            findViewById<WKLoadingView>(R.id.loading_view)?.changeState(WKLoadingView.STATE_DISABLE)

                        } else {
                            // An empty list shows STATE_EMPTY when online and STATE_NETWORK_ERROR
                            // when offline; a non-empty list shows STATE_DISABLE.
                            if (NetworkUtils.isNetworkAvaialble(this)) {
                                findViewById<WKLoadingView>(R.id.loading_view)?.changeState(WKLoadingView.STATE_EMPTY)
                            } else {
                                findViewById<WKLoadingView>(R.id.loading_view)?.changeState(WKLoadingView.STATE_NETWORK_ERROR)
                            }
                        }

                        refresh()
                    }
                }
            }
        }
    }

    override fun doRefreshData() {
        setTitle(mTitle)

        mTab?.let {tab ->
            DataPack.requestModuleSettingFromTab(action = tab)

            // Makes realData run again once HomeModuleManager has data for this tab's tabRequest
            // key.
            HomeModuleManager.dataResult.put(LayoutConfig.tabRequest(tab)) {
                realData()
            }
        }

        // Shows what is already held for the tab without waiting for the request above.
        realData()
    }

    inner class LiveAdapter : RecyclerView.Adapter<LiveAdapter.LiveHolder>() {
        inner class LiveHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        fun getItem(index: Int): ModuleConfig? {
            return moduleList?.get(index)
        }

        override fun getItemCount(): Int {
            return moduleList?.size ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            // moduleUi serves as the view type, which onCreateViewHolder passes to
            // LayoutConfig.layoutView; a null item gives -1.
            return getItem(position)?.moduleUi ?: -1
        }

        override fun onBindViewHolder(liveHolder: LiveHolder, position: Int) {
            // Binding needs mTab; while it is null, rows keep their newly inflated views.
            liveHolder.itemView?.let {
                mTab?.let { tab ->
                    LayoutConfig.refreshUI(it, getItem(position), getItemViewType(position), tab)

                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveHolder {
            val view = LayoutConfig.layoutView(parent.context, viewType)
            val viewHolder = LiveHolder(view)
            return viewHolder
        }
    }

    companion object {
        /**
         * Companion fields are shared by every instance of this activity, so the value set last
         * applies.
         */
        var mTab: LayoutConfig.ModuleTab? = null
        var mTitle = ""
    }
}
