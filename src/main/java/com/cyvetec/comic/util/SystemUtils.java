/*
 * Reports two device facts: whether the screen size class is large or bigger, and the hardware
 * address of the interface named wlan0 as colon-separated hex.
 */
package com.cyvetec.comic.util;

import android.content.Context;
import android.content.res.Configuration;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class SystemUtils {

    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits, so both LARGE and XLARGE compare at or above LARGE
        // and count as large.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getWlanMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if ("wlan0".equalsIgnoreCase(intf.getName())) {
                    byte[] hardwareAddress = intf.getHardwareAddress();
                    if (hardwareAddress == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aHardwareAddress : hardwareAddress) {
                        // Each byte is masked to 0–255 and printed without zero padding, e.g.
                        // bytes 0x0A and 0xFF give "a:ff".
                        buf.append(Integer.toHexString(aHardwareAddress & 0xFF) + ":");
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception e) {
        }
        // Also returned when no wlan0 interface exists or the enumeration throws.
        return "";
    }
}
