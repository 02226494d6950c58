/*
 * Holds the discover configuration, a list of remote apps, and answers lookups against it by
 * package name. The configuration is loaded either from the bundled discover.json asset or from
 * Backend. Both loaders write the same config field, and the two lookup methods only read it. The
 * lookups therefore return false or null until a loader has succeeded, and they never start a load
 * themselves.
 */
package com.baidu.gamebooster.boosterengine.booster.data.sourcedata;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.Log;

import com.baidu.gamebooster.boosterengine.booster.base.BaseDataSource;
import com.baidu.gamebooster.boosterengine.booster.data.backend.Backend;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DiscoverConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.RemoteApp;
import com.google.gson.Gson;

import java.io.InputStreamReader;

public class DiscoverConfigDataSource extends BaseDataSource {

    private final Gson gson = new Gson();

    DiscoverConfig config;

    public DiscoverConfigDataSource(@NonNull Context context) {
        super(context);
    }

    public DiscoverConfig getConfig() {
        try {
            if (config == null) {
                try (InputStreamReader inputStreamReader =
                        new InputStreamReader(context.getAssets().open("discover.json"))) {
                    config = gson.fromJson(inputStreamReader, DiscoverConfig.class);
                }
            }
            // Also runs when config was already cached. If parsing returned null, toString throws
            // here and control goes to the catch below.
            Log.d("######", config.toString());
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback empty config is returned but not stored, so a later call retries the
            // asset.
            return new DiscoverConfig();
        }
    }

    public synchronized void getConfig(@NonNull final Backend.Callback<DiscoverConfig> callback) {
        if (config != null) {
            callback.onResponse(config);
        } else {
            Backend.get().getDiscoverConfig(new Backend.Callback<DiscoverConfig>() {
                @Override
                public void onResponse(DiscoverConfig config) {
                    // Storing the response before forwarding it lets later callback requests skip
                    // the backend.
                    DiscoverConfigDataSource.this.config = config;
                    Log.d("######", DiscoverConfigDataSource.this.config.toString());
                    callback.onResponse(DiscoverConfigDataSource.this.config);
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.d("######", e.toString());
                    callback.onFailure(e);
                }
            });
        }
    }


    public boolean isInDiscoverConfig(String package_name) {
        if (config == null) {
            return false;
        }

        // Linear scan over config.apps. The package_name argument is the receiver of equals, so
        // passing null throws, while an app with a null packageName simply does not match.
        for (RemoteApp app : config.apps) {
            if (package_name.equals(app.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same scan as isInDiscoverConfig, but returns the first matching entry. It returns null when
     * nothing is loaded or no app matches.
     */
    public RemoteApp getRemoteAppByPackageName(String package_name) {
        if (config != null) {
            for (RemoteApp app : config.apps) {
                if (package_name.equals(app.packageName)) {
                    return app;
                }
            }
        }

        return null;
    }
}
