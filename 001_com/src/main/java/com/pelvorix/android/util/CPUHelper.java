/*
 * Works out the device's CPU family by trying three sources in turn (the ABI string,
 * /proc/cpuinfo, then the output of "uname -m") and stopping at the first one that gives a known
 * type. A known result is kept in a static field, so later calls skip detection. isArm and isX86
 * both go through getCpuType, while is64Bit reads the supported 64-bit ABI list on its own.
 */
package com.pelvorix.android.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * CPU架构检测工具类
 *
 * 功能说明:
 *   1. 检测当前设备的CPU架构类型(ARM/X86/MIPS等)
 *   2. 提供便捷的架构判断方法
 *
 * 检测顺序:
 *   1. Build.CPU_ABI
 *   2. /proc/cpuinfo解析
 *   3. uname命令
 */
public class CPUHelper {

    /**
     * CPU类型枚举
     */
    public enum CpuType {
        UNKNOWN,    // 未知
        ARM,        // ARM架构
        X86,        // Intel X86架构
        MIPS        // MIPS架构
    }

    // 缓存CPU类型，避免重复检测
    private static CpuType cachedCpuType = CpuType.UNKNOWN;

    /**
     * 从Build.CPU_ABI检测CPU类型
     *
     * @return CPU类型
     */
    private static CpuType detectCpuFromAbi() {
        // Matching is by substring with "arm" tested first: "armeabi-v7a" and "arm64-v8a" both
        // give ARM, and "x86_64" gives X86.
        String abi = Build.CPU_ABI.toLowerCase();

        if (abi.contains("arm")) {
            return CpuType.ARM;
        } else if (abi.contains("x86") || abi.contains("386") || abi.contains("686")) {
            return CpuType.X86;
        } else if (abi.contains("mips")) {
            return CpuType.MIPS;
        }

        return CpuType.UNKNOWN;
    }

    /**
     * 从/proc/cpuinfo检测CPU类型
     *
     * @return CPU类型
     */
    private static CpuType detectCpuFromCpuInfo() {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream("/proc/cpuinfo")))) {
            String line;
            // Returns on the first line that decides a type, so the order of lines in the file
            // picks the answer.
            while ((line = reader.readLine()) != null) {
                line = line.toLowerCase();

                // 检查processor字段
                if (line.contains("processor")) {
                    if (line.contains("aarch64")) {
                        return CpuType.ARM;
                    } else if (line.contains("arm")) {
                        return CpuType.ARM;
                    } else if (line.contains("x86") || line.contains("386") || line.contains("686")) {
                        return CpuType.X86;
                    } else if (line.contains("mips")) {
                        return CpuType.MIPS;
                    }
                } else if (!line.contains("flags") && !line.contains("features")) {
                    // 其他行中查找pentium
                    if (line.contains("pentium")) {
                        return CpuType.X86;
                    }
                } else {
                    // 检查Features/flags字段
                    if (line.contains("sse")) {
                        return CpuType.X86;
                    }
                    if (line.contains("thumb")) {
                        return CpuType.ARM;
                    }
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }

        return CpuType.UNKNOWN;
    }

    /**
     * 使用uname命令检测CPU类型
     *
     * @return CPU类型
     */
    private static CpuType detectCpuFromUname() {
        try {
            Process process = Runtime.getRuntime().exec("uname -m");
            String machine;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                // Only the first output line is read; for example "armv7l" gives ARM and "i686"
                // gives X86.
                machine = reader.readLine();
            }
            // Runs after the output stream is closed, so the child process is ended whether or not
            // its output gave a match.
            process.destroy();

            if (machine != null) {
                machine = machine.toLowerCase();
                if (machine.contains("arm")) {
                    return CpuType.ARM;
                } else if (machine.contains("x86") || machine.contains("386") || machine.contains("686")) {
                    return CpuType.X86;
                } else if (machine.contains("mips")) {
                    return CpuType.MIPS;
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }

        return CpuType.UNKNOWN;
    }

    /**
     * 检测当前设备的CPU类型
     *
     * 注意: 结果会被缓存，避免重复检测
     *
     * @return CPU类型
     */
    public static CpuType getCpuType() {
        // 使用缓存
        if (cachedCpuType != CpuType.UNKNOWN) {
            return cachedCpuType;
        }

        // 方法1: 使用Build.CPU_ABI
        CpuType cpuType = detectCpuFromAbi();
        if (cpuType != CpuType.UNKNOWN) {
            cachedCpuType = cpuType;
            return cpuType;
        }

        // 方法2: 使用/proc/cpuinfo
        cpuType = detectCpuFromCpuInfo();
        if (cpuType != CpuType.UNKNOWN) {
            cachedCpuType = cpuType;
            return cpuType;
        }

        // 方法3: 使用uname命令
        cpuType = detectCpuFromUname();
        if (cpuType != CpuType.UNKNOWN) {
            cachedCpuType = cpuType;
            return cpuType;
        }

        return CpuType.UNKNOWN;
    }

    /**
     * 判断当前设备是否为ARM架构
     *
     * @return true表示ARM架构，false表示非ARM架构
     */
    public static boolean isArm() {
        return getCpuType() == CpuType.ARM;
    }

    /**
     * True when the device runs 64-bit code.
     */
    public static boolean is64Bit() {
        // True when the list of supported 64-bit ABIs is non-empty; getCpuType is not consulted.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /**
     * 判断当前设备是否为X86架构
     *
     * @return true表示X86架构，false表示非X86架构
     */
    public static boolean isX86() {
        return getCpuType() == CpuType.X86;
    }
}
