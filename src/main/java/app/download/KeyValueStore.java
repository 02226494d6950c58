package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stored values of one request.
 */
public interface KeyValueStore {

    @Nullable
    String getString(@NonNull String key);

    int getInt(@NonNull String key, int defValue);

    long getLong(@NonNull String key, long defValue);

    boolean putInt(@NonNull String key, int value);

    boolean putLong(@NonNull String key, long value);

    boolean putString(@NonNull String key, String value);

    void remove(@NonNull String cacheKey);

    void removeByPrefix(@NonNull String cacheKey);
}
