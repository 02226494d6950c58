package com.daldato.appupdate;

import com.daldato.library.network.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A version that the update server offers (see UpdateUtils.parseUpdateInfo / toJson for its JSON).
 */
public class UpdateInfo {
    /**
     * updateType of an update that the user must take: the app does not go on without it.
     */
    public static final int TYPE_FORCED = 2;
    /**
     * updateType of an update that is offered in a dialog at the app's start.
     */
    public static final int TYPE_PROMPT = 1;

    public boolean available;
    public int versionCode;
    public String versionName;
    public String downloadURL;
    public String description;
    public String checksum;
    public String packageName;
    /**
     * 0 to 3; 3 is a forced update, 2 one prompted at start (see updateType).
     */
    public int priority;
    public long timestamp;
    public int install;
    public List<String> marketsList = new ArrayList<>();
    public Map<String, String> extras = new HashMap<>();
    /**
     * TYPE_FORCED, TYPE_PROMPT or 0 (notification only), from the priority.
     */
    public int updateType;
    /**
     * Where the APK of this version downloads to.
     */
    public DownloadInfo downloadData;
}
