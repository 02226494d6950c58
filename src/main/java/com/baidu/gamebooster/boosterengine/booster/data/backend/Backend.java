/*
 * Fetches two JSON configuration documents, discover and location, over HTTP through Retrofit with
 * Gson conversion, and chooses test or production paths from the BoosterCore debug flag. get()
 * creates one shared instance on first use. The constructor reads the debug flag, builds Retrofit
 * against the host from PROP_SERVER (or BASE_URL when unset), then creates the BackendService
 * proxy. Each getter picks a Call and hands it to run, which enqueues it and maps Retrofit's
 * callback onto this class's two-method Callback.
 */
package com.baidu.gamebooster.boosterengine.booster.data.backend;

import androidx.annotation.NonNull;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DiscoverConfig;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class Backend {
    private static Backend backend;

    private static final String BASE_URL = "http://booster-config.example";

    /**
     * System property that points the backend at another host (the app's server replacement on
     * this machine); BASE_URL when unset.
     */
    public static final String PROP_SERVER = "booster.server";

    private BackendService service;
    private Retrofit retrofit;
    /**
     * Read once in the constructor, so a later change to BoosterCore's debug setting does not
     * switch the paths used by this instance.
     */
    private boolean debug = false;

    /**
     * Lazy creation: the first call runs the constructor, and every later call returns that same
     * object.
     */
    public static Backend get() {
        if (null == backend) {
            backend = new Backend();
        }
        return backend;
    }

    private Backend() {
        debug = BoosterCore.get().getDebug();
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty(PROP_SERVER, BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The @GET paths start with "/", so Retrofit resolves them against the host root, not
        // against any path in the base URL.
        service = retrofit.create(BackendService.class);
    }

    /**
     * Adapts Retrofit's callback to this class's Callback. A non-2xx response or an empty body
     * (no config) is a failure.
     */
    public <T> void run(@NonNull Call<T> call, @NonNull final Callback<T> callback) {
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    // The status code goes into the message: a 404 reports "HTTP 404", and a 200
                    // with a null body reports "HTTP 200".
                    callback.onFailure(new java.io.IOException("HTTP " + response.code()));
                    return;
                }
                callback.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    public void getDiscoverConfig(@NonNull Callback<DiscoverConfig> callback) {
        // When debug is true the request goes to discover_test.json; otherwise it goes to
        // discover.json.
        run(debug ?service.getDiscoverConfigTest() : service.getDiscoverConfig(), callback);
    }

    public void getBoosterLocationConfig(@NonNull Callback<BoosterLocationConfig> callback) {
        run(debug ? service.getBoosterLocationConfigTest() : service.getBoosterLocationConfig(), callback);
    }

    public interface BackendService {

        @GET("/booster/config/discover_test.json")
        Call<DiscoverConfig> getDiscoverConfigTest();

        @GET("/booster/config/discover.json")
        Call<DiscoverConfig> getDiscoverConfig();

        @GET("/booster/config/location_test.json")
        Call<BoosterLocationConfig> getBoosterLocationConfigTest();

        @GET("/booster/config/location.json")
        Call<BoosterLocationConfig> getBoosterLocationConfig();
    }

    /**
     * Exactly one of the two methods is invoked per request, from run's adapter.
     */
    public interface Callback<T> {
        void onResponse(T response);

        void onFailure(Throwable t);
    }
}
