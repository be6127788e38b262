/*
 * Returns a device IP address as text by walking all interfaces and their addresses in enumeration
 * order and taking the first match.
 */
package com.obdaro.android.tools.data;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public enum NetworkUtils {
    ;

    /**
     * The first non-loopback address of the device (IPv4, or IPv6 when useIPv4 is false), else "".
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    final String host = address.getHostAddress();
                    // Only IPv6 text holds a colon, which is how the two families are told apart.
                    final boolean isIPv4 = host.indexOf(':') < 0;
                    if (!address.isLoopbackAddress() && isIPv4 == useIPv4) {
                        // IPv6 text may end in a % scope suffix naming the interface, and it is
                        // cut off.
                        final int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces: no address
        }
        return "";
    }
}
