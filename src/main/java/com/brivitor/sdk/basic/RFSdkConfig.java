package com.brivitor.sdk.basic;

/**
 * The SDK's settings. The server root is the system property {@value #PROP_SERVER} (default
 * {@value #DEFAULT_SERVER}), read at each request.
 */
public final class RFSdkConfig {

    public static final String PROP_SERVER = "brivitor.server";
    public static final String DEFAULT_SERVER = "https://brivitor.example/";

    private RFSdkConfig() {
    }

    /**
     * The public key (X.509, Base64) that signs the H5 pages' resource packages; set per build.
     */
    public static final String RF_RSA = "YOUR_RF_RSA_PUBLIC_KEY";

    public static String getRfRsa() {
        return RF_RSA;
    }

    public static String getServer() {
        return System.getProperty(PROP_SERVER, DEFAULT_SERVER);
    }
}
