/*
 * Base for data sources that keeps the given Context for subclasses and gives them the executors
 * held by the BoosterCore singleton, which are null until onApplicationCreate has run.
 */
package com.baidu.gamebooster.boosterengine.booster.base;

import android.content.Context;
import androidx.annotation.NonNull;

import com.baidu.gamebooster.boosterengine.booster.utils.AppExecutors;

public abstract class BaseDataSource {

    protected Context context;

    public BaseDataSource(@NonNull Context context) {
        this.context = context;
    }

    protected AppExecutors appExecutors(){
        return BoosterCore.get().getAppExecutors();
    }
}
