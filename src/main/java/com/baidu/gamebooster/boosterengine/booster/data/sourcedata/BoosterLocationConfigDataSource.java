/*
 * Supplies the booster location configuration in one of two ways: parsed with Gson from the
 * bundled location.json asset, or fetched from Backend and delivered through a callback. Both
 * paths store their result in the shared config field. Whichever path succeeds first therefore
 * serves later calls of either method without loading again.
 */
package com.baidu.gamebooster.boosterengine.booster.data.sourcedata;

import android.content.Context;
import androidx.annotation.NonNull;

import com.baidu.gamebooster.boosterengine.booster.base.BaseDataSource;
import com.baidu.gamebooster.boosterengine.booster.data.backend.Backend;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.google.gson.Gson;

import java.io.InputStreamReader;

public class BoosterLocationConfigDataSource extends BaseDataSource {

    private final Gson gson = new Gson();

    /**
     * Null until one of the getConfig methods succeeds. It is package-private, so other classes in
     * this package can read or replace it.
     */
    BoosterLocationConfig config;


    public BoosterLocationConfigDataSource(@NonNull Context context) {
        super(context);
    }

    public BoosterLocationConfig getConfig() {
        try {
            // Only the first successful call reads the asset. If parsing yields null, the field
            // stays null and the next call reads the asset again.
            if (config == null) {
                try (InputStreamReader inputStreamReader =
                        new InputStreamReader(context.getAssets().open("location.json"))) {
                    this.config = gson.fromJson(inputStreamReader, BoosterLocationConfig.class);
                }
            }

            return config;
        } catch (Exception e) {
            e.printStackTrace();
            // On any read or parse failure the caller gets a fresh empty config, which is not
            // cached.
            return new BoosterLocationConfig();
        }
    }

    public synchronized void getConfig(@NonNull final Backend.Callback<BoosterLocationConfig> callback) {
        // A cached value answers the callback at once, on the calling thread. Otherwise the
        // backend result is stored before it is forwarded, and a failure leaves the cache empty.
        if (this.config != null) {
            callback.onResponse(this.config);
        } else {
            Backend.get().getBoosterLocationConfig(new Backend.Callback<BoosterLocationConfig>() {
                @Override
                public void onResponse(BoosterLocationConfig config) {
                    BoosterLocationConfigDataSource.this.config = config;
                    callback.onResponse(BoosterLocationConfigDataSource.this.config);
                }

                @Override
                public void onFailure(Throwable e) {
                    callback.onFailure(e);
                }
            });
        }
    }
}
