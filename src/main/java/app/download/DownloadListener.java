package app.download;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldato.library.network.NetworkRequest;

/**
 * Callbacks of a download or post, called on the task's queue thread.
 */
public interface DownloadListener {

    /**
     * @param previousTransferredSize bytes already in the file from an earlier run
     */
    void onStart(@NonNull Context context, @NonNull NetworkRequest request, long previousTransferredSize);

    void onProgress(@NonNull Context context, @NonNull NetworkRequest request, long currentTransferredSize);

    /**
     * request.resultCode holds the result code; data is the body when it was not written to a file.
     */
    void onComplete(@NonNull Context context, @NonNull NetworkRequest request, @Nullable byte[] data);
}
