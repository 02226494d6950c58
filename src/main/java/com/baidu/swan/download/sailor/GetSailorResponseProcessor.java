/*
 * Handles the reply to a getSailor fetch: it parses the JSON into a SailorZip, treats only a
 * non-null package that passes checkValid as valid, and on success turns the fetch into a
 * download. The success path tells the callback the fetch succeeded, registers the package as
 * waiting, then starts the download through SwanDownloader.startDownload with the same callback.
 */
package com.baidu.swan.download.sailor;

import com.baidu.swan.download.SwanDownloadCallback;
import com.baidu.swan.download.SwanDownloader;
import com.baidu.swan.pms.model.PMSError;
import com.baidu.swan.pms.model.PMSPkgStatus;
import com.baidu.swan.pms.network.PMSResponseCallback;
import com.baidu.swan.pms.utils.PMSJsonParser;
import com.baidu.swan.pms.utils.PMSPkgCountSet;

import org.json.JSONObject;

public class GetSailorResponseProcessor extends PMSResponseCallback<SailorZip> {
    public GetSailorResponseProcessor(GetSailorRequest request, SwanDownloadCallback downloadCallback) {
        super(downloadCallback, request);
    }

    @Override
    public boolean checkResponseValid(SailorZip response) {
        // Null and packages failing their own checkValid both count as invalid.
        return response != null && response.checkValid();
    }

    @Override
    public PMSError onResponseParseSuccess(SailorZip response) {
        // Order matters: fetch success first, then prepare with the package count, then the
        // download itself, so listeners see the stages in sequence.
        this.mCallback.onFetchSuccess();
        // The cast expects mCallback to be the SwanDownloadCallback handed to the constructor; any
        // other type would throw ClassCastException.
        SwanDownloadCallback cb = (SwanDownloadCallback) this.mCallback;
        PMSPkgCountSet pkgCountSet = new PMSPkgCountSet();
        // The set holds this one package in WAIT status, as it has not started downloading yet.
        pkgCountSet.addPkg(response, PMSPkgStatus.WAIT);
        cb.onPrepareDownload(pkgCountSet);
        SwanDownloader.startDownload(response, cb);
        // Returns no PMSError once the download has been handed off.
        return null;
    }

    @Override
    public SailorZip parseResponseData(JSONObject json) {
        SailorZip sailorZip = new SailorZip();
        // A fresh SailorZip is created for each parse and filled from the JSON.
        return PMSJsonParser.parsePackage(json, sailorZip);
    }

    @Override
    public String getInterfaceType() {
        // Names this processor's interface as getSailor.
        return "getSailor";
    }
}
