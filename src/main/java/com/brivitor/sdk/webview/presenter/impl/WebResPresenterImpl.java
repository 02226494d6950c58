/*
 * Keeps the web resource bundle current for a WebActivity. checkResVersion subscribes an
 * ApiObserver to the DataManager version request, and downloadResZip fetches a ResFileBean's zip
 * into the download path through SdkDownLoader. handleResFile installs a downloaded zip on
 * RxJava's single scheduler: it compares MD5s, clears the cache, rejects archives whose entries
 * escape the unzip directory, unzips, verifies an RSA signature over the versioned inner archive,
 * unzips that into the resource directory and copies the RfApk and so-lib paths. One boolean
 * reaches the view on the main thread as loadResFileSuccess or loadResFileFault.
 */
package com.brivitor.sdk.webview.presenter.impl;

import android.text.TextUtils;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.base.utils.RsaUtils;
import com.brivitor.sdk.base.utils.ZipUtils;
import com.brivitor.sdk.basic.RFSdkConfig;
import com.brivitor.sdk.basic.bean.ResFileBean;
import com.brivitor.sdk.basic.callback.DownloadListener;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ApiObserver;
import com.brivitor.sdk.basic.helper.PermissionHelper2;
import com.brivitor.sdk.basic.helper.SdkDownLoader;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libnetwork.util.IoUtils;
import com.brivitor.sdk.webview.presenter.WebResPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WebResPresenterImpl extends WebResPresenter {
    @Override
    public void checkResVersion(boolean needCheck) {
        ApiObserver observer = new ApiObserver("checkResVersion", ResFileBean.class) {
            public void onResFileBean(ResFileBean resFileBean) {
                A.V(-13872, this, resFileBean);
            }

            @Override
            public void onFault(String message) {
                A.V(-13871, this, message);
            }

            @Override
            public void onSuccess(Object data) {
                A.V(-13866, this, data);
            }
        };
        // subscribeWith returns the observer it was given, so the same ApiObserver is the
        // Disposable handed to addDisposable.
        Disposable disposable = DataManager.getInstance().checkResVersion().subscribeWith(observer);
        addDisposable(disposable);
    }

    @Override
    public void downloadResZip(ResFileBean resFile) {
        // resFile must be non-null; its download URL is read here and again for the download call.
        Rlog.d("RfSdk", "downloadResZip:" + resFile.getDownLoadUrl());
        SdkDownLoader sdkDownLoader = new SdkDownLoader();
        String savePath = PermissionHelper2.getDownloadPath(mContext);
        sdkDownLoader.download(resFile.getDownLoadUrl(), savePath, new DownloadListener() {

            @Override
            public void onStart(long total) {
                A.V(-13865, this, total);
            }

            @Override
            public void onProgress(long totalSize, long downloadedSize) {
                A.V(-13868, this, totalSize, downloadedSize);
            }

            @Override
            public void onFinish(boolean success, Throwable throwable) {
                A.V(-13867, this, success, throwable);
            }
        });
    }

    private void handleResFile(File resFile, ResFileBean resFileBean) {
        // The work runs on Schedulers.single(), so calls queue on one shared background thread and
        // never overlap. Any exception other than IOException thrown inside reaches the error
        // consumer below rather than the catch.
        Observable.create((ObservableEmitter<Boolean> emitter) -> {
            String fileMd5 = IoUtils.hashString(resFile.getAbsolutePath());
            Rlog.d("RfSdk","handleResFile_md5:"+fileMd5);
            // The comparison ignores case, so a computed "AB12" matches an expected "ab12". A
            // mismatch emits false without touching the cache or the download files.
            if (TextUtils.equals(fileMd5.toLowerCase(),resFileBean.getFileMd5().toLowerCase())) {
                try {
                    // 不管做什么，先做缓存文件清除
                    PermissionHelper2.clearCache(mContext);
                    Rlog.d("RfSdk","handleResFile_delete_finish");
                    // This check runs before any extraction. An entry whose canonical path leaves
                    // the unzip directory makes the method emit false, delete the download and
                    // complete, then return early so the final onComplete is not reached a second
                    // time.
                    if (!isWithinDir(resFile, String.valueOf(PermissionHelper2.getUnzipPath(mContext)))) {
                        Rlog.d("RfSdk","handleResFile_entry_out_of_dir");
                        emitter.onNext(false);
                        PermissionHelper2.clearDownloadFile(mContext);
                        emitter.onComplete();
                        return;
                    }
                    // 解压到指定目录
                    ZipUtils.unZip(resFile, PermissionHelper2.getUnzipPath(mContext));
                    Rlog.d("RfSdk","handleResFile_unZip1");
                    // 进行签名校验
                    String version = resFileBean.getVersion();
                    // The versioned data file is itself an archive: its bytes are what the
                    // signature covers, and it is extracted again below.
                    File unzipFile = new File(PermissionHelper2.getResDataPath(mContext, version));
                    RSAPublicKey publicKey = RsaUtils.getPublicKey(RFSdkConfig.getRfRsa());
                    Rlog.d("RfSdk","get data bytes");
                    byte[] data = RsaUtils.readFileBytes(unzipFile.getAbsolutePath());
                    Rlog.d("RfSdk","get sign bytes");
                    byte[] signData = RsaUtils.readFileBytes(PermissionHelper2.getResSignPath(mContext, version));
                    Rlog.d("RfSdk","check data");
                    boolean check = RsaUtils.verify(data, signData,publicKey);
                    Rlog.d("RfSdk","check data finish");
                    // && short-circuits, so the inner archive's entries are inspected only after
                    // the signature verifies; either failure emits false.
                    if (check && isWithinDir(unzipFile, String.valueOf(PermissionHelper2.getResPath(mContext)))) {//校验签名成功
                        Rlog.d("RfSdk","handleResFile_check:true");
                        // 重新解压
                        ZipUtils.unZip(unzipFile, PermissionHelper2.getResPath(mContext));
                        //copy RfApk
                        File rfApkFile = new File(PermissionHelper2.getRfApkPath(mContext));
                        File newFile = new File(PermissionHelper2.getNewRfApkPath(mContext));
                        boolean resApkSuccess = IoUtils.copyFile(rfApkFile, newFile);
                        Rlog.d("RfSdk","handleResFile_resApkSuccess:"+resApkSuccess);
                        // copy soLibs
                        File soLibPathFile = new File(PermissionHelper2.getSoLibPath(mContext));
                        File newSoLibPathFile = new File(PermissionHelper2.getNewSoLibPath(mContext));
                        boolean soLibsSuccess = IoUtils.copyFile(soLibPathFile, newSoLibPathFile);
                        Rlog.d("RfSdk","handleResFile_soLibsSuccess:"+soLibsSuccess);
                        emitter.onNext(resApkSuccess && soLibsSuccess);
                    } else {
                        Rlog.d("RfSdk","handleResFile_check:false");
                        emitter.onNext(false);
                    }
                    // Reached after either outcome of the signature check, but skipped when an
                    // IOException jumps to the catch, which leaves the downloaded file in place.
                    PermissionHelper2.clearDownloadFile(mContext);
                } catch (IOException e) {
                    Rlog.d("RfSdk","handleResFile_error:"+e.getMessage());
                    e.printStackTrace();
                    emitter.onNext(false);
                }
            } else {
                emitter.onNext(false);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    // Both branches check mView, so nothing is reported when no view is attached.
                    if (result) {
                        if (mView != null) {
                            mView.loadResFileSuccess(resFileBean);
                        }
                    } else {
                        if (mView != null) {
                            mView.loadResFileFault(resFileBean);
                        }
                    }
                }, (err) -> {
                    Rlog.e("RfSdk","handleResFile_error:"+err.getMessage());
                    if (mView != null) {
                        mView.loadResFileFault(resFileBean);
                    }
                });
    }

    /**
     * Returns true only if every zip entry, resolved against destDir and made canonical, equals
     * destDir or lies under it. With base /data/res, entry a/b gives /data/res/a/b and passes,
     * while ../x gives /data/x and fails. A zip with no entries returns true, and a zip that
     * cannot be opened throws IOException.
     */
    private static boolean isWithinDir(File zip, String destDir) throws IOException {
        File baseDir = new File(destDir).getCanonicalFile();
        String basePath = baseDir.getPath();
        // The trailing separator stops a sibling such as /data/res2 from matching base /data/res
        // by plain prefix.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String path = new File(baseDir, entries.nextElement().getName()).getCanonicalPath();
                if (!path.equals(basePath) && !path.startsWith(basePrefix)) {
                    return false;
                }
            }
        }
        return true;
    }
}
