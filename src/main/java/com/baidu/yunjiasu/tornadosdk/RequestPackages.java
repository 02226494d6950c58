/*
 * Exposes a fixed list of 30 Android package names through a single shared instance; the private
 * constructor keeps INSTANCE the only object, and getPackages hands out the static array.
 */
package com.baidu.yunjiasu.tornadosdk;

public final class RequestPackages {
    public static final RequestPackages INSTANCE = new RequestPackages();

    /**
     * Returns the static array itself rather than a copy, so callers should treat it as read-only
     * because element changes would be seen through every later call.
     */
    public final String[] getPackages() {
        return packages;
    }

    private RequestPackages() {
    }

    /**
     * Initialised after INSTANCE in textual order, which does no harm because the constructor
     * never reads it and getPackages reads it only when called.
     */
    private static final String[] packages = {
            "android",
            "com.android.internal.display.cutout.emulation.double",
            "com.android.dynsystem",
            "com.android.theme.icon.vessel",
            "com.android.theme.icon_pack.rounded.systemui",
            "com.verizon.obdm_permissions",
            "com.google.android.apps.safetyhub",
            "com.android.systemui.plugin.globalactions.wallet",
            "com.android.internal.systemui.navbar.threebutton",
            "com.android.internal.systemui.navbar.twobutton",
            "com.google.intelligence.sense",
            "com.android.providers.settings",
            "com.android.providers.settings.auto_generated_rro_product__",
            "com.android.inputdevices",
            "com.android.server.telecom",
            "com.android.keychain",
            "com.android.bips.auto_generated_rro_product__",
            "com.google.android.pixel.setupwizard.overlay",
            "com.android.localtransport",
            "com.google.SSRestartDetector",
            "com.android.theme.font.arbutussource",
            "com.android.cellbroadcastservice.overlay.pixel",
            "com.android.settings",
            "com.google.android.settings.intelligence",
            "com.android.wallpaperbackup",
            "com.android.location.fused",
            "com.google.android.play.games",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.android.systemui"
    };
}
