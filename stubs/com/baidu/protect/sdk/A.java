// Stand-in for the code-protection runtime (com.baidu.protect.sdk.A, not served): the original runs
// method bodies that the build hid behind numbered calls. Nothing is decoded or computed here: every
// call returns its type's default, so what the protection hides stays hidden.
package com.baidu.protect.sdk;

public final class A {

    private A() {
    }

    public static void V(int key, Object self, Object... args) {
    }

    public static Object L(int key, Object self, Object... args) {
        return null;
    }

    public static boolean Z(int key, Object self, Object... args) {
        return false;
    }

    public static int I(int key, Object self, Object... args) {
        return 0;
    }

    public static long J(int key, Object self, Object... args) {
        return 0L;
    }
}
