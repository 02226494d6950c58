// Stand-in for the gomobile binding of the native accelerator engine tun2tornado (no registry
// serves it): the interface through which the engine calls back into the VPN service.
package tun2tornado;

public interface VpnServiceCtl {
    boolean protect(long fd);

    void notify(String event, String err);
}
