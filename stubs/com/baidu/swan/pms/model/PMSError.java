// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): an error of a
// package request or download.
package com.baidu.swan.pms.model;

public class PMSError {
    public final int errorNo;
    public final String errorMsg;

    public PMSError(int errorNo, String errorMsg) {
        this.errorNo = errorNo;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return errorNo + " " + errorMsg;
    }
}
