/*
 * Describes one kind of list item: the delegate gives its layout id, finds its views in the item
 * view passed to initView, resets, and binds a typed item at a position.
 */
package com.brivitor.sdk.base.uibase.adapter;

import android.view.View;

import androidx.annotation.LayoutRes;

public interface ItemViewDelegate<T> {

    /**
     * 指定item的layout id
     */
    @LayoutRes
    int getLayoutId();

    /**
     * 找到相应的view
     */
    void initView(View itemView);

    /**
     * 重置数据
     */
    void reset();

    /**
     * item数据绑定
     */
    void bindItem(T t, int position);
}
