/*
 * Finds the device's local IPv4 address by walking network interfaces in the order the platform
 * lists them. Interfaces that are down or loopback are skipped, and the first IPv4 non-loopback
 * address found is returned. A SocketException while listing or querying interfaces ends the
 * search with null.
 */
package com.example.yeastjun.utils.localserver.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtils {

    /**
     * The first IPv4 address of an interface that is up and not loopback (on a phone, the Wi-Fi
     * address), or null when there is none.
     */
    public static InetAddress getLocalIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when no interfaces are found, which also yields
            // null.
            if (interfaces == null) {
                return null;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are passed over, so an interface with only IPv6 addresses
                    // gives nothing and the search moves on.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
