// Stand-in for the gomobile binding of the native accelerator engine tun2tornado, a device-level
// program that no registry serves. It forwards no traffic and measures nothing: it keeps the
// settings, reports TRD_START_OK when started on a tun descriptor and TRD_STOP_OK when stopped.
// Figures (TRD_LATENCY, TRD_LOSS, TRD_OPTIMIZERATE) reach the service only through report(),
// which a test calls itself.
package tun2tornado;

public final class Tun2tornado {

    private static String sUuid;
    private static VpnServiceCtl sCtl;

    private Tun2tornado() {
    }

    public static boolean initTornado(String ak, String sk, String uuid, String logLevel, String logOut) {
        sUuid = uuid;
        return ak != null && !ak.isEmpty() && sk != null && !sk.isEmpty();
    }

    public static boolean startTornado(String gateway, String tunIp, int fd, VpnServiceCtl ctl, String region, String game) {
        if (sUuid == null || fd < 0 || ctl == null) {
            return false;
        }
        sCtl = ctl;
        ctl.notify("TRD_START_OK", "");
        return true;
    }

    public static void stopTornado() {
        VpnServiceCtl ctl = sCtl;
        sCtl = null;
        if (ctl != null) {
            ctl.notify("TRD_STOP_OK", "");
        }
    }

    /**
     * Reports an event to the running service as the engine would (e.g. "TRD_LATENCY", "45");
     * false when none runs.
     */
    public static boolean report(String event, String value) {
        VpnServiceCtl ctl = sCtl;
        if (ctl == null) {
            return false;
        }
        ctl.notify(event, value);
        return true;
    }
}
