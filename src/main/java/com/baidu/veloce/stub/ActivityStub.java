package com.baidu.veloce.stub;

import android.app.Activity;

/**
 * Stub activities that the host's manifest declares in the stub processes (category
 * com.baidu.veloce.category.STUBn); a plugin's activity is started through one of them, with the
 * plugin's intent and ActivityInfo in the extras (OldIntent, OldInfo, NewInfo).
 */
public class ActivityStub extends Activity {

    /** Stubs for dialog-themed plugin activities (matched by this name prefix). */
    public static class Dialog extends ActivityStub {
        public static class P00 extends Dialog {
        }
    }

    public static class P00 {
        public static class Standard00 extends ActivityStub {
        }

        public static class SingleTask00 extends ActivityStub {
        }

        public static class NoHistoryActivity extends ActivityStub {
        }
    }

    public static class P01 {
        public static class Standard00 extends ActivityStub {
        }
    }
}
