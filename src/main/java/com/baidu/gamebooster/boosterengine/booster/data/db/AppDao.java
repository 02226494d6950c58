package com.baidu.gamebooster.boosterengine.booster.data.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

/**
 * The `app` table's DAO; AppDao_Impl is its generated implementation.
 */
@Dao
public interface AppDao {
    @Insert
    void insert(AppTable app);

    @Delete
    void delete(AppTable app);

    @Update
    void update(AppTable app);

    @Query("SELECT * FROM app WHERE id = :id LIMIT 1")
    AppTable findAppById(String id);
}
