package core.modules.storage.helper;

import android.os.Environment;

/**
 * The device's shared storage: whether it is mounted for reading and writing, and its root.
 */
public class StorageHelper {

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
