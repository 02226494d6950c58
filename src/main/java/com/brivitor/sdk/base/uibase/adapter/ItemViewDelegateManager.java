/*
 * Looks up the ItemViewDelegate for a view type, declared never to return null.
 */
package com.brivitor.sdk.base.uibase.adapter;

import androidx.annotation.NonNull;

public interface ItemViewDelegateManager<T> {

    @NonNull
    ItemViewDelegate<T> getItemDelegate(int viewType);
}
