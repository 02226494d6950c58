/*
 * Loads the legal game list from the bundled game.json asset, which holds a JSON array parsed with
 * Gson, and caches it in memory. InstalledAppDataSource builds its package-name lookup table from
 * this list.
 */
package com.baidu.gamebooster.boosterengine.booster.data.sourcedata;

import android.content.Context;
import androidx.annotation.NonNull;

import com.baidu.gamebooster.boosterengine.booster.base.BaseDataSource;
import com.baidu.gamebooster.boosterengine.booster.data.bean.LegalGame;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LegalGameDataSource extends BaseDataSource {

    private final Gson gson = new Gson();

    private List<LegalGame> config;


    public LegalGameDataSource(@NonNull Context context) {
        super(context);
    }

    public List<LegalGame> getConfig() {
        try {
            if (config == null) {
                try (InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("game.json"))) {
                // The TypeToken keeps the generic element type, so Gson builds LegalGame objects
                // instead of generic maps.
                Type type = new TypeToken<ArrayList<LegalGame>>() {
                }.getType();
                this.config = gson.fromJson(inputStreamReader, type);
                }
            }

            return config;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure an empty list is returned but not stored, so the next call reads the
            // asset again.
            return new ArrayList<>();
        }
    }
}
