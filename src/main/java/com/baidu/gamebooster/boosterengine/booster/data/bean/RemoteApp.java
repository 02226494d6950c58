package com.baidu.gamebooster.boosterengine.booster.data.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One game of discover.json: an H5 game (type "h5", played at url) or an app to download (pkg).
 */
public class RemoteApp {

    /**
     * The downloadable package of an app.
     */
    public static class Pkg {
        public int verCode;
        public String verName;
        public String url;
        public long size;
        /**
         * "apk", "apks" or "xapk".
         */
        public String type;
    }

    public String id;
    public String type;
    public String packageName;
    public String appLabel;
    public String icon;
    public String desc;
    public String url;
    public String location_default;
    public List<String> location = new ArrayList<>();
    public Pkg pkg;

    public H5App toH5AppInfo() {
        H5App app = new H5App();
        app.configID = id;
        app.name = appLabel;
        app.icon = icon;
        app.url = url;
        return app;
    }

    public DownloadApp toDownloadAppInfo() {
        DownloadApp app = new DownloadApp();
        app.configID = id;
        app.packageName = packageName;
        app.name = appLabel;
        app.icon = icon;
        app.desc = desc;
        if (pkg != null) {
            app.url = pkg.url;
            app.verCode = pkg.verCode;
            app.verName = pkg.verName;
            app.size = pkg.size;
            if (pkg.type != null) {
                app.installPkgType = DownloadApp.InstallPkgType.valueOf(pkg.type.toUpperCase());
            }
        }
        return app;
    }
}
