/*
 * Outcomes reported for starting and stopping: start success, start failure, stop success.
 */
package com.baidu.yunjiasu.tornadosdk;

public enum TornadoRunningEvent {
    TRD_START_OK,
    TRD_START_FAIL,
    TRD_STOP_OK
}
