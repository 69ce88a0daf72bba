/*
 * Static and instance helpers that gather fields for report records: account name, local IPv4,
 * formatted time and file length.
 */
package com.huawei.byod.sdk.mdm.manage;

import android.content.Context;

import com.huawei.svn.sdk.server.SvnApiService;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * 上报用的公共方法：当前用户、本机地址、时间与文件大小。
 */
public class PublicTools {
    /**
     * The context is ignored; an instance is needed only for getLocalIpAddress.
     */
    public PublicTools(Context context) {
    }

    /**
     * 当前用户名：SDK登录或初始化时的账号。
     */
    public static String getUserName(Context context) {
        // The context argument is unused; the name comes from SvnApiService.
        return SvnApiService.getAccountName();
    }

    /**
     * 本机第一个非回环的IPv4地址，没有时返回null。
     */
    public String getLocalIpAddress() {
        try {
            // Interfaces are scanned in the order the system enumerates them, and the first
            // non-loopback IPv4 wins. Which one is picked on a device with several networks
            // depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // On a socket error the loops are skipped and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    public static String longToString(long time) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. It uses the
        // default time zone, so 0 gives "1970-01-01 00:00:00" only in UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * 文件大小（字节），文件不存在时为0。
     */
    public static long getFileSize(String path) {
        // File.length() gives 0 for a missing path, so no existence check is needed.
        return new File(path).length();
    }
}
