// Stand-in for the cloud-phone player SDK's data source (com.shouzhiyun.play.SWDataSource, not
// served): there is no phone's control server here, so no control mode is ever reported (0) and
// nothing is sent.
package com.shouzhiyun.play;

public class SWDataSource {

    public void setPlayParams(String camera, int channel, int width, int height, int orientation,
                              int rotation, int fps, int codec, int bitRate, int gain,
                              boolean autoDeck, int deckRed, int deckGreen) {
    }

    public void setBusinessType(int businessType) {
    }

    public int currentControlMode() {
        return 0;
    }

    public void sendControlGrant(boolean grant) {
    }
}
