package com.brivitor.playsdk;

import android.os.AsyncTask;

import com.brivitor.playsdk.api.BriviTorParser;

import org.json.JSONObject;

import java.net.InetAddress;

/**
 * Resolves the device's control host before the player connects: the device list comes back with
 * the host's address in place of its name. A name that does not resolve fails with "域名解析异常",
 * a list that can't be read with "设备信息异常".
 */
public class HostPreResolutionTask extends AsyncTask<String, Void, String> {

    public interface ResultListener {
        void errorReult(String message);

        void execResult(String hostDeviceList);
    }

    private final ResultListener mListener;
    private String mError;

    public HostPreResolutionTask(ResultListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... deviceLists) {
        try {
            JSONObject device = new JSONObject(deviceLists[0]);
            String host = device.optString("controlAddr");
            if (host.isEmpty()) {
                mError = "设备信息异常";
                return null;
            }
            String address;
            try {
                address = InetAddress.getByName(host).getHostAddress();
            } catch (Exception e) {
                mError = "域名解析异常";
                return null;
            }
            device.put("controlAddr", address);
            BriviTorParser.getInstance().setControlAddr(address);
            return device.toString();
        } catch (Exception e) {
            mError = "设备信息异常";
            return null;
        }
    }

    @Override
    protected void onPostExecute(String hostDeviceList) {
        if (hostDeviceList != null) {
            mListener.execResult(hostDeviceList);
        } else {
            mListener.errorReult(mError);
        }
    }
}
