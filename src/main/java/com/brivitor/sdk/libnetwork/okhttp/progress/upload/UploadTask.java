/*
 * Describes one upload in public fields: target URL, file path, byte counts, transfer records,
 * callback and notifier. Its accessors, equals, hashCode and the nested Builder each go through A,
 * with this or null as the receiver, instead of touching the fields directly.
 */
package com.brivitor.sdk.libnetwork.okhttp.progress.upload;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.progress.TransferInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    /**
     * Capacity 1 is only a starting size; the list grows when more records are added.
     */
    public List<TransferInfo> infos = new ArrayList<>(1);
    public String filePath;
    public String uploadUrl;
    public long totalBytes;
    public long length;
    public TaskCallback callback;
    public ProgressNotifier notifier;

    /**
     * Static, so the task is passed in explicitly instead of being the receiver.
     */
    public static void attachFile(UploadTask task, String filePath) {
        A.V(-14659, null, task, filePath);
    }

    /**
     * Private, yet still reachable from the nested Builder, because Java lets nested classes use
     * their outer class's private members.
     */
    private void assignUploadUrl(String uploadUrl) {
        A.V(-14660, this, uploadUrl);
    }

    private void setNotifier(ProgressNotifier notifier) {
        A.V(-14686, this, notifier);
    }

    public void setUploadUrl(String uploadUrl) {
        A.V(-14685, this, uploadUrl);
    }

    public void setCallback(TaskCallback callback) {
        A.V(-14688, this, callback);
    }

    public void setTotalBytes(long totalBytes) {
        A.V(-14687, this, totalBytes);
    }

    public void setLength(long length) {
        A.V(-14682, this, length);
    }

    public List<TransferInfo> getInfos() {
        return (List) A.L(-14681, this, null);
    }


    public String getFilePath() {
        return (String) A.L(-14684, this, null);
    }


    public TaskCallback getCallback() {
        return (TaskCallback) A.L(-14683, this, null);
    }


    public ProgressNotifier getNotifier() {
        return (ProgressNotifier) A.L(-14678, this, null);
    }

    /**
     * equals and hashCode must stay consistent: equal tasks must share a hash code, or lookups of
     * tasks in a HashMap or HashSet will fail.
     */
    @Override
    public boolean equals(Object obj) {
        return A.Z(-14677, this, obj);
    }

    public String getUploadUrl() {
        return (String) A.L(-14680, this, null);
    }

    @Override
    public int hashCode() {
        return A.I(-14679, this, null);
    }

    public static class Builder {
        public String uploadUrl;
        public TaskCallback callback;
        /**
         * Starts with room for one path and grows as more are added.
         */
        public List<String> files = new ArrayList<>(1);
        public String filePath;

        public Builder setUploadUrl(String uploadUrl) {
            return (Builder) A.L(-14664, this, uploadUrl);
        }

        public Builder setFilePath(String filePath) {
            return (Builder) A.L(-14663, this, filePath);
        }

        public Builder addFile(String filePath) {
            return (Builder) A.L(-14658, this, filePath);
        }


        public UploadTask build() {
            return (UploadTask) A.L(-14657, this, null);
        }
    }
}
