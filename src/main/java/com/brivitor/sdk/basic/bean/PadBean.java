package com.brivitor.sdk.basic.bean;

import java.io.Serializable;

/**
 * A cloud phone of the user, as the SDK's server gives it.
 */
public class PadBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The phone's code. */
    private String padCode;
    /** Its grade (model line). */
    private String padGrade;
    /** 2: mounted (usable); other values: not ready. */
    private Integer mountStatus;
    /** Protocol of its control server; the player speaks "2.0". */
    private String controlProtocol;
    /** Its data centre and that centre's domain. */
    private String idcCode;
    private String idcDomainName;

    public String getPadCode() {
        return padCode;
    }

    public String getPadGrade() {
        return padGrade;
    }

    public Integer getMountStatus() {
        return mountStatus;
    }

    public String getControlProtocol() {
        return controlProtocol;
    }

    public String getIdcCode() {
        return idcCode;
    }

    public String getIdcDomainName() {
        return idcDomainName;
    }
}
