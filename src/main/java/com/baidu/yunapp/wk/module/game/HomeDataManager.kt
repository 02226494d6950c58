package com.baidu.yunapp.wk.module.game

import android.text.TextUtils

import com.baidu.gamebox.common.utils.LogHelper
import com.baidu.yunapp.wk.module.game.model.Game
import com.baidu.yunapp.wk.module.game.model.NativeGameCache
import com.baidu.yunapp.wk.module.game.model.YCache
import com.google.gson.Gson

import core.common.utils.app.AppContextProvider

import java.util.concurrent.ConcurrentHashMap

/**
 * The cloud games of the apps API by id. A new list is also kept in YCache (app cache), from which
 * the first lookup after start fills the table until the list is loaded again; the screens waiting
 * in HomeModuleManager.dataResult hear of it.
 */
object HomeDataManager {
    private const val TAG = "HomeDataManager"

    private val games = ConcurrentHashMap<Int, Game.GameDetail>()

    private val caches = ConcurrentHashMap<String, NativeGameCache>()

    @Volatile
    private var loaded = false

    /**
     * Records a game package that the app downloaded (a mini game's APK), by its package.
     */
    fun addCache(cache: NativeGameCache) {
        cache.pkg?.let { caches[it] = cache }
    }

    fun setNewGames(config: WKGameRequest.WKGameConfigY) {
        val list = config.games?.apps ?: return
        put(list)
        YCache.INSTANCE.setAppCache(AppContextProvider.context(), Gson().toJson(config.games))
        // Modules that came before the games are bound again: their tiles look the games up by id.
        HomeModuleManager.dataResult.values.forEach { it() }
    }

    fun getGameInfoFromId(id: Int): Game.GameDetail? {
        load()
        return games[id]
    }

    /**
     * @return the id of the game with package name pkg, or 0 when unknown
     */
    fun getIdFromPKG(pkg: String): Int {
        load()
        return games.values.firstOrNull { it.pkg == pkg }?.id ?: 0
    }

    /**
     * @return the package name of the game with that id, or null when unknown
     */
    fun getPkgFromId(id: Int): String? = getGameInfoFromId(id)?.pkg

    /**
     * Forgets the games held in memory; the app cache stays for the next start.
     */
    fun clear() {
        loaded = true
        games.clear()
    }

    @Synchronized
    private fun put(list: List<Game.GameDetail>) {
        loaded = true
        games.clear()
        list.forEach { games[it.id] = it }
    }

    @Synchronized
    private fun load() {
        if (loaded) return
        loaded = true
        val json = YCache.INSTANCE.getAppCache(AppContextProvider.context())
        if (TextUtils.isEmpty(json)) return
        try {
            Gson().fromJson(json, Game::class.java)?.apps?.forEach { games[it.id] = it }
        } catch (e: Exception) {
            LogHelper.e(TAG, "load() bad app cache", e)
        }
    }
}
