package com.elrotro.freight.utils;

import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;

public class AppUtils {

    /**
     * The first hardware address among this device's network interfaces, as "aa:bb:cc:dd:ee:ff",
     * or "" when none has one.
     */
    public static String getMac() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address != null && address.length > 0) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        if (mac.length() > 0) {
                            mac.append(":");
                        }
                        mac.append(String.format("%02x", b));
                    }
                    return mac.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceId() {
        return Build.SERIAL;
    }

    /**
     * The agent this build is made for.
     */
    public static String getAgentId() {
        return "0";
    }
}
