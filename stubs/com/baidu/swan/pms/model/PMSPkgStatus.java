// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): where a package of
// a request stands.
package com.baidu.swan.pms.model;

public enum PMSPkgStatus {
    WAIT,
    DOWNLOADING,
    FINISH,
    ERROR
}
