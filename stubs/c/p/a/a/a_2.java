// Stand-in for BlockCanary, the main-thread block monitor (imported under the obfuscated name
// c.p.a.a.a_2; the library is not served): it times each message of the main looper through the
// looper's message log and reports those that run past the context's threshold.
package c.p.a.a;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

public final class a_2 {

    private final Context mContext;
    private final b_2 mBlockContext;

    private a_2(Context context, b_2 blockContext) {
        mContext = context;
        mBlockContext = blockContext;
    }

    /** Installs the monitor for the app. */
    public static a_2 b(Context context, b_2 blockContext) {
        return new a_2(context.getApplicationContext(), blockContext);
    }

    /** Starts monitoring the main looper. */
    public void c() {
        Looper.getMainLooper().setMessageLogging(new Printer() {
            private long mStart = -1;

            @Override
            public void println(String x) {
                if (x.startsWith(">>>>>")) {
                    mStart = SystemClock.uptimeMillis();
                } else if (x.startsWith("<<<<<") && mStart >= 0) {
                    long cost = SystemClock.uptimeMillis() - mStart;
                    mStart = -1;
                    if (cost > mBlockContext.provideBlockThreshold()) {
                        mBlockContext.onBlock(mContext, new c.p.a.a.c.a_2(cost, mBlockContext.provideQualifier()));
                    }
                }
            }
        });
    }
}
