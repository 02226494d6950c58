package common.core.proxy;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

/**
 * The HTTP proxy that the system sets for a URL (on a mobile network, the APN's proxy), as seen
 * through the default ProxySelector, which honours the proxy host, port and non-proxy hosts.
 */
public class ProxyConfig {

    /**
     * The proxy host for the URL, or null when the URL goes direct.
     */
    public static String getProxyHost(Context context, String url) {
        InetSocketAddress address = getProxyAddress(url);
        return address != null ? address.getHostString() : null;
    }

    /**
     * The proxy port for the URL, or -1 when the URL goes direct.
     */
    public static int getProxyPort(Context context, String url) {
        InetSocketAddress address = getProxyAddress(url);
        return address != null ? address.getPort() : -1;
    }

    private static InetSocketAddress getProxyAddress(String url) {
        ProxySelector selector = ProxySelector.getDefault();
        if (selector == null) {
            return null;
        }
        // The selector decides by scheme and host; the rest of the URL is left out so that a
        // query the URI class rejects does not matter.
        List<Proxy> proxies;
        try {
            URL u = new URL(url);
            proxies = selector.select(new URI(u.getProtocol(), null, u.getHost(), u.getPort(), null, null, null));
        } catch (MalformedURLException | URISyntaxException e) {
            return null;
        }
        for (Proxy proxy : proxies) {
            if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                return (InetSocketAddress) proxy.address();
            }
        }
        return null;
    }
}
