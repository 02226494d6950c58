package com.brivitor.sdk.basic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The control nodes of a cloud phone's data centre, in the order they are tried.
 */
public class ControlBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ControlInfo> controlInfoList;

    public List<ControlInfo> getControlInfoList() {
        return controlInfoList;
    }

    public static class ControlInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String controlIp;
        private int controlPort;

        public String getControlIp() {
            return controlIp;
        }

        public int getControlPort() {
            return controlPort;
        }
    }
}
