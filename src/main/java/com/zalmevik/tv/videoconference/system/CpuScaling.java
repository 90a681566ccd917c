/*
 * Reads and sets the Linux CPU frequency governor and current frequency of each core through the
 * files under /sys/devices/system/cpu/cpuN/cpufreq/. Reads start a cat process and take the first
 * line of its output, while writes run echo through sh -c, which takes effect only where the
 * process may write those files. backupGovernors saves each core's current governor so that
 * recoveryGovernors can write them back after applyGovernorAll has switched all cores. Those two
 * methods share the static governors list and lock on the class. Cores are addressed as cpu0 up to
 * the availableProcessors count minus one.
 */
package com.zalmevik.tv.videoconference.system;

import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CpuScaling {
    private final static String TAG = "CpuScaling";
    private final static String CPU = "cpu";
    private final static String CPU_PATH = "/sys/devices/system/cpu/";
    private final static String CPU_GOVERNOR = "scaling_governor";
    private final static String CPU_SUPPORTED_GOVERNOR = "scaling_available_governors";
    /**
     * Saved governors indexed by core number. The constructor argument is only an initial
     * capacity, so the list stays empty until backupGovernors fills it. A null entry means reading
     * that core failed.
     */
    private static final List<String> governors = new ArrayList<>(getCoreCount());
    private final static String CPU_FREQUENCY = "/cpufreq/";
    private final static String CPU_SCALING_CUR_FREQUENCY = "scaling_cur_freq";
    private final static String CPU_INFO_CUR_FREQUENCY = "cpuinfo_cur_freq";
    /**
     * applyGovernorAll accepts only these names; any other name is logged and ignored.
     */
    private final static String[] GOVERNOR_TYPES = {"interactive", "userspace", "powersave", "performance", "schedutil"};
    private final static String CPU_CORE_MAX_INDEX = "/sys/devices/system/cpu/kernel_max";

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Clears the list and refills it in core order under the class lock, so index i holds core i's
     * governor, or null if reading it failed.
     */
    public static void backupGovernors() {
        synchronized (CpuScaling.class) {
            governors.clear();
            int count = getCoreCount();
            for (int i = 0; i < count; i++) {
                String governor = getCpuGovernor(i);
                governors.add(i, governor);
            }
        }
    }

    /**
     * Writes back each saved governor and skips null entries, so a core that could not be read is
     * left unchanged. The list is read by index up to the core count, so backupGovernors has to
     * run first.
     */
    public static void recoveryGovernors() {
        synchronized (CpuScaling.class) {
            int count = getCoreCount();
            for (int i = 0; i < count; i++) {
                String governor = governors.get(i);
                if (governor != null) {
                    writeCpuGovernor(i, governor);
                }
            }
        }
    }

    /**
     * Rejects an empty or unknown name before touching any core, then writes the same governor to
     * every core. A failed write on a single core is only logged by writeCpuGovernor.
     */
    public static void applyGovernorAll(String name) {
        if (TextUtils.isEmpty(name)) {
            LogUtil.d(TAG, "no governor");
            return;
        }
        if (!Arrays.asList(GOVERNOR_TYPES).contains(name)) {
            LogUtil.d(TAG, "unknown governor:", name);
            return;
        }

        int count = getCoreCount();
        for (int i = 0; i < count; i++) {
            writeCpuGovernor(i, name);
        }
    }


    /**
     * Logs each core's scaling_cur_freq next to its cpuinfo_cur_freq. Either value can be null if
     * its file could not be read.
     */
    public static void getAllFrequency() {
        int count = getCoreCount();
        for (int i = 0; i < count; i++) {
            String cur = getCpuFrequency(i, CPU_SCALING_CUR_FREQUENCY);
            String hw = getCpuFrequency(i, CPU_INFO_CUR_FREQUENCY);
            LogUtil.d(TAG, CPU + i + ":" + cur + "," + hw + " hz");
        }
    }

    /**
     * Returns null for a null type, an out-of-range core or a failed read; otherwise it returns
     * the file's first line. For example, core 1 with scaling_cur_freq reads
     * /sys/devices/system/cpu/cpu1/cpufreq/scaling_cur_freq.
     */
    public static String getCpuFrequency(int coreNum, String type) {
        String cpuFreq = null;
        if (type == null || coreNum < 0 || coreNum >= getCoreCount()) {
            return cpuFreq;
        }

        String path = CPU_PATH + CPU + coreNum + CPU_FREQUENCY + type;
        Runtime run = Runtime.getRuntime();
        Process proc = null;
        DataInputStream input = null;
        try {
            proc = run.exec("cat " + path);
            input = new DataInputStream(proc.getInputStream());
            String line = input.readLine();
            if (line != null) {
                cpuFreq = line;
            }
        } catch (IOException ex) {
            LogUtil.w(TAG, "getCpuFrequency:" + ex);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (proc != null) {
                    proc.destroy();
                }
            } catch (IOException e) {
                LogUtil.w(TAG, "getCpuFrequency :" + e);
            }
        }
        return cpuFreq;
    }

    /**
     * Uses the same read steps as getCpuFrequency but ignores errors. It returns null for a bad
     * index, a failed read or empty output, and logs the result in every case.
     */
    public static String getCpuGovernor(int coreNum) {
        String avgGovernor = null;
        if (coreNum >= 0 && coreNum < getCoreCount()) {
            String path = CPU_PATH + CPU + coreNum + CPU_FREQUENCY + CPU_GOVERNOR;
            Process proc = null;
            DataInputStream input = null;
            try {
                proc = Runtime.getRuntime().exec("cat " + path);
                input = new DataInputStream(proc.getInputStream());
                avgGovernor = input.readLine();
            } catch (IOException ignored) {
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                if (proc != null) {
                    proc.destroy();
                }
            }
        }
        LogUtil.d(TAG, "getCpuGovernor" + coreNum + ":" + avgGovernor);
        return avgGovernor;
    }

    /**
     * The output redirection needs a shell, so the command runs through sh -c. The method returns
     * true once the shell exits, whatever its exit code, which is only logged. It returns false
     * only when exec fails or the wait is interrupted.
     */
    private static boolean writeCpuGovernor(int coreNum, String governor) {
        String path = CPU_PATH + CPU + coreNum + CPU_FREQUENCY + CPU_GOVERNOR;
        String cmd = "echo " + governor + " > " + path;
        try {
            Process proc = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
            int ret = proc.waitFor();
            LogUtil.d(TAG, "process ret:", ret);
            return true;
        } catch (IOException | InterruptedException e) {
            LogUtil.w(TAG, "writeCpuGovernor:", e);
            return false;
        }
    }

    /**
     * Reads the space-separated scaling_available_governors list of one core. It returns an empty
     * list for an out-of-range index or an IO error.
     */
    private List<String> readCpuAllGovernors(int coreNum) {
        List<String> list = new ArrayList<>();
        if (coreNum >= 0 && coreNum < getCoreCount()) {
            String filePath = CPU_PATH + CPU + coreNum + CPU_FREQUENCY + CPU_SUPPORTED_GOVERNOR;
            try {
                Process proc = Runtime.getRuntime().exec("cat " + filePath);
                DataInputStream input = new DataInputStream(proc.getInputStream());
                String line = input.readLine();
                list.addAll(Arrays.asList(line.split(" ")));
            } catch (IOException e) {
                LogUtil.w(TAG, "readCpuAllGovernors:", e);
            }
        }
        return list;
    }
}
