package com.cyvarel.loginpaysdk.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetWorkHelper {

    /**
     * The first IPv4 address of this device that is not a loopback one, or "" when it has none.
     */
    public static String getLocalHostIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error("NetWorkHelper", e.getMessage());
        }
        return "";
    }
}
