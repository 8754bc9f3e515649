/*
 * Reads two facts for callers that hold a Context: the channel written into the manifest's
 * meta-data, and a local IPv4 address taken from the network interfaces. On their checked failure
 * both print the stack trace and return null, so every caller has to handle null.
 */
package com.evvobex.friend.az.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceUtil {

    /**
     * The channel from the manifest's application meta-data UMENG_CHANNEL, or null without it.
     */
    public static String getChannel(Context context) {
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no metaData.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? null : appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The device's first non-loopback IPv4 address as text, or null when it has none.
     */
    public static String getIPAddress(Context context) {
        try {
            // The first match wins, in the order the system lists interfaces and addresses, so
            // with several networks up the answer depends on that order; IPv6 addresses are passed
            // over.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
