package com.baidu.gamebox.module.cloudphone.utils;

import com.baidu.yunapp.wk.module.ad.CsjConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The full-screen video ad after the player quits a session, on the page last resumed.
 */
public class CsjAdDialog {
    public static final String CODE_QUIT_FULL = "quit_full";

    public static void showCsjAdDialog() {
        CsjConfig.INSTANCE.loadFull(null, CODE_QUIT_FULL, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });
    }
}
