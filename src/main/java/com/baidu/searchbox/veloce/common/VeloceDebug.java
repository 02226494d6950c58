package com.baidu.searchbox.veloce.common;

/**
 * Debug switch of the install manager; follows the common one.
 */
public class VeloceDebug {
    public static final boolean DEBUG = VeloceCommonConfig.DEBUG;
}
