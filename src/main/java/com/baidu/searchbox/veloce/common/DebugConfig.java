package com.baidu.searchbox.veloce.common;

/**
 * Debug switch of the runtime's file helpers; follows the common one.
 */
public class DebugConfig {
    public static final boolean DEBUG = VeloceCommonConfig.DEBUG;
}
