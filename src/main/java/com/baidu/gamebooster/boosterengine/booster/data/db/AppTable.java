/*
 * Room entity for one `app` row, holding a non-null text id as key, last operation time, type text
 * and location text.
 */
package com.baidu.gamebooster.boosterengine.booster.data.db;

import androidx.room.ColumnInfo;
import androidx.annotation.NonNull;

public class AppTable {
    @ColumnInfo(name = "id")
    @NonNull
    public String id;
    @ColumnInfo(name = "last_opt_time")
    public long lastOptTime;
    @ColumnInfo(name = "appType")
    public String appType;
    @ColumnInfo(name = "location")
    public String location;
}
