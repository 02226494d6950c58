package com.brivitor.sdk.libnetwork.okhttp.progress;

/**
 * 进度监听
 */
public interface ProgressListener {

    /**
     * 更新进度监听
     *
     * @param config      配置管理
     * @param currentByte 当前的位置
     * @param contentSize 总长度
     * @param done        是否完成
     */
    void onProgress(TransferInfo config,
                    long currentByte,
                    long contentSize,
                    boolean done);
}
