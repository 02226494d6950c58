package com.baidu.gamebox.common.utils;

import java.util.LinkedList;

/**
 * A list that keeps only its last max items: adding to a full list drops the oldest.
 */
public class SizeLimitedList<T> {
    private final int mMaxSize;
    private final LinkedList<T> mList = new LinkedList<>();

    public SizeLimitedList(int maxSize) {
        mMaxSize = maxSize;
    }

    public synchronized void add(T item) {
        mList.add(item);
        while (mList.size() > mMaxSize) {
            mList.removeFirst();
        }
    }

    public synchronized int size() {
        return mList.size();
    }

    public synchronized T get(int index) {
        return mList.get(index);
    }
}
