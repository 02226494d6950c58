/*
 * Checks that NotInFavoriteStrategy removes from a candidate list every app key found in
 * SwanFavorDataManager's local favourites while keeping the others in order. favour adds an item
 * carrying only an app key, and clearFavourites empties the shared list after each test because
 * the manager is a singleton.
 */
package com.baidu.swan.apps.env.diskclean;

import static org.junit.Assert.assertEquals;

import com.baidu.swan.apps.favordata.SwanFavorDataManager;
import com.baidu.swan.apps.favordata.SwanFavorItemData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotInFavoriteStrategyTest {

    @After
    public void clearFavourites() {
        SwanFavorDataManager.getInstance().getLocalFavorData().clear();
    }

    private static void favour(String appKey) {
        SwanFavorItemData item = new SwanFavorItemData();
        item.setAppKey(appKey);
        SwanFavorDataManager.getInstance().getLocalFavorData().add(item);
    }

    @Test
    public void favouritesAreTakenOffTheCleanList() {
        List<String> candidates = new ArrayList<>(Arrays.asList("fav1", "old", "fav2", "old2", "fav1"));
        // With no favourites the list comes back unchanged, duplicate "fav1" included; a copy is
        // passed so candidates stays intact for the second call.
        assertEquals(candidates, new NotInFavoriteStrategy().apply(new ArrayList<>(candidates)));

        favour("fav1");
        favour("fav2");
        // Both copies of "fav1" are removed, not just the first.
        assertEquals(Arrays.asList("old", "old2"), new NotInFavoriteStrategy().apply(candidates));
    }
}
