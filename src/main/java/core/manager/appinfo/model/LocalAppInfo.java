package core.manager.appinfo.model;

/**
 * What the device knows of one app package.
 */
public class LocalAppInfo {

    public final String packageName;
    public final boolean installed;

    public LocalAppInfo(String packageName, boolean installed) {
        this.packageName = packageName;
        this.installed = installed;
    }

    /**
     * False for a package that is known to the system but not installed for this user (for
     * example one uninstalled with its data kept).
     */
    public boolean isInstalled() {
        return installed;
    }
}
