// Stand-in for BlockCanary's context (imported under the obfuscated name c.p.a.a.b_2; the library is
// not served): what the monitor asks of the app.
package c.p.a.a;

import android.content.Context;

public abstract class b_2 {

    /** Called on the main thread after a message ran longer than the threshold. */
    public void onBlock(Context context, c.p.a.a.c.a_2 blockInfo) {
    }

    /** The threshold, in ms. */
    public int provideBlockThreshold() {
        return 1000;
    }

    /** A tag of the build, kept with each block. */
    public String provideQualifier() {
        return "";
    }
}
