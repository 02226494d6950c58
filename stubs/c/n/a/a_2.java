// Stand-in for DoKit, the in-app debugging panel library (imported under the obfuscated name
// c.n.a.a_2). It is served, but its AAR needs libraries whose resources this build's aapt 1 does not
// link (constraintlayout, databinding): this plain stand-in keeps the floating icon's shown state
// and opens no panel.
package c.n.a;

import android.app.Application;

public final class a_2 {

    private static Application sApp;
    private static boolean sShown;

    private a_2() {
    }

    /** Sets the kit up for the application. */
    public static void c(Application app) {
        sApp = app;
    }

    /** The step after set-up: the stand-in has nothing to prepare. */
    public static void a() {
    }

    /** Whether the floating icon is shown. */
    public static boolean d() {
        return sShown;
    }

    /** Shows the floating icon (once set up). */
    public static void e() {
        sShown = sApp != null;
    }

    /** Hides the floating icon. */
    public static void b() {
        sShown = false;
    }

    /** Opens the tool panel: there is none. */
    public static void f() {
    }
}
