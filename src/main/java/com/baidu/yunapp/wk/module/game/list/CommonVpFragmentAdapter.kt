/*
 * Builds the pages of a fragment pager by creating each fragment class through its public
 * no-argument constructor and handing the results out from `tabs`. Each fragment gets its page
 * index in its arguments. Both public `createFragment` overloads clear `tabs`, refill it, then
 * call `notifyDataSetChanged`. `getItemPosition` and `getItemId` make the pager drop the old pages
 * and treat every new instance as a new item.
 */
package com.baidu.yunapp.wk.module.game.list

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.baidu.yunapp.wk.base.fragment.WKFragment

/**
 * @describe:公共vp Adapter
 */
class CommonVpFragmentAdapter(
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    companion object {
        const val mFragmentPageTag = "mFragmentPageTag"
    }

    /**
     * Index in this list is the page position; `getItem` returns null for positions past its end.
     */
    var tabs: MutableList<Fragment?> = ArrayList()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position) as Fragment
    }

    override fun getItem(position: Int): Fragment? {
        if (tabs.size > position) {
            return tabs[position]
        }
        return null
    }

    override fun getItemId(position: Int): Long {
        // The identity hash differs for each new instance, so a refilled list gets new ids and the
        // pager does not reuse fragments it cached for the old list.
        return System.identityHashCode(tabs[position]).toLong()
    }


    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes every `notifyDataSetChanged` destroy and rebuild all pages.
        return POSITION_NONE
    }

    override fun getCount(): Int {
        return tabs.size
    }


    /**
     * Creates `count` instances of one class, with indices 0 to count-1 stored in their arguments.
     */
    fun<T> createFragment(count: Int,clazz:Class<T>) {
        tabs.clear()
        for (index in 0 until count) {
            createFragment(clazz, index)
        }
        notifyDataSetChanged()
    }

    fun createFragment(fragments: MutableList<Class<out WKFragment>>) {
        tabs.clear()
        for ((index, clazz) in fragments.withIndex()) {
          createFragment(clazz, index)
        }
        notifyDataSetChanged()
    }

    /**
     * A class with no public no-argument constructor, or one that is not a Fragment, adds no page,
     * so `tabs` can end up shorter than requested.
     */
    private fun<T> createFragment(clazz:Class<T>,index:Int){
        try {
            var newInstance = clazz.getConstructor().newInstance()
            if(newInstance is Fragment){
                val bundle = Bundle()
                bundle.putInt(mFragmentPageTag,index)
                newInstance.arguments = bundle
                tabs.add(newInstance)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }


}
