/*
 * Static helpers for device facts: total RAM read from /proc/meminfo, the first non-loopback IP
 * address, and free space on external and internal storage via StatFs. Storage results come back
 * as SpaceInfo built by getSpaceInfo(), and only the memory total is cached.
 */
package com.ju.lib.utils.system;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SystemInfo {

    private static final String TAG = "SystemInfo";

    /**
     * Holds the memory total once it has been read as a positive number. A failed read leaves 0,
     * so the read is tried again on the next call.
     */
    private static long sTotalMemory;


    public static long getTotalMemory() {
        if (sTotalMemory > 0) {
            return sTotalMemory;
        }
        long totalMemory = 0;
        try {
            FileInputStream fileInputStream = new FileInputStream("/proc/meminfo");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader, 8192);
            String firstLine = reader.readLine();
            if (firstLine != null) {
                // Splits on runs of whitespace. A line such as "MemTotal:  2048000 kB" gives the
                // tokens MemTotal:, 2048000 and kB, and the token at index 1 becomes 2,097,152,000
                // bytes.
                String[] arr = firstLine.split("\\s+");
                for (String num : arr) {
                    Log.i(firstLine, num + "\t");
                }
                // 获得系统总内存，单位是KB，乘以1024转换为Byte
                totalMemory = Long.parseLong(arr[1]) * 1024;
            }
            reader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sTotalMemory = totalMemory;
        return sTotalMemory;
    }


    /**
     * Returns the first address, in enumeration order, that is not loopback; it may be IPv4 or
     * IPv6. If there is none, or a SocketException occurs, it returns the IPv4 loopback literal.
     */
    public static String getIpAddress() {
        try {
            for (Iterator<NetworkInterface> it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); it.hasNext(); ) {
                NetworkInterface networkInterface = it.next();
                List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress address : addresses) {
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();

        }
        return "127.0.0.1";
    }

    public static SpaceInfo getSdCardSpaceInfo() {
        // Returns null unless external storage reports the mounted state.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return getSpaceInfo(Environment.getExternalStorageDirectory().getPath());
        }
        return null;
    }

    /**
     * 通过Environment.getDataDirectory()获取内部存储的路径
     */
    public static SpaceInfo getSystemDataSpaceInfo() {
        return getSpaceInfo(Environment.getDataDirectory().getPath());
    }

    private static SpaceInfo getSpaceInfo(String path) {
        StatFs statFs = new StatFs(path);
        // Block 的 size
        long blockSize = statFs.getBlockSize();

        // 总Block数量
        long totalBlocks = statFs.getBlockCount();

        // 可用的Block数量
        long availableBlocks = statFs.getAvailableBlocks();
        // 空闲的Block数量
        long freeBlocks = statFs.getFreeBlocks();
        return new SpaceInfo(blockSize, totalBlocks, availableBlocks, freeBlocks);
    }
}
