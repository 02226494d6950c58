package com.daldato.appupdate;

/**
 * Broadcasts of the update library. They are sent to this package only, with its UPDATE
 * permission ({@link #permission}).
 */
public class UpdateConstants {
    /**
     * A newer version is known. Extras: "new_vc" (int), "new-vn", "update-pri" (int),
     * "update-dspt" (the texts of the prompt, JSON).
     */
    public static final String ACTION_UPDATE_AVAILABLE = "com.daldato.appupdate.intent.UPDATE_AVAILABLE";
    /**
     * The state of the update's download. Extras: "extra-method" ("method-start",
     * "method-progress", "method-complete"), "extra-filename", "extra-bytesSoFar" (long),
     * "extra-file-size" (long); on complete "extra_success" (boolean) and "extra-result" (int, the
     * error of UpdateUtils.convertDownloadStatus / verifyDownloadedFile).
     */
    public static final String ACTION_DOWNLOAD_STATUS = "com.daldato.appupdate.intent.DOWNLOAD_STATUS";

    private UpdateConstants() {
    }

    public static String permission(String packageName) {
        return packageName + ".permission.UPDATE";
    }
}
