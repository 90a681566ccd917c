/*
 * Runs external commands as child processes and gathers their text output, either straight from an
 * argument array, through sh -c, or through an su shell fed on stdin. Each runner may write to the
 * child's stdin, reads stdout on the calling thread while drain copies stderr on a second thread,
 * joins that thread, then puts stderr after stdout. The caller blocks until the child closes
 * stdout and the stderr thread ends. Failures are logged and become an empty string or false
 * instead of being thrown.
 */
package com.zalmevik.conference.util;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;

public class RuntimeUtil {
    public static final String TAG = "RuntimeUtil";

    public static String runResult(String... cmds) {
        return runResult((char) 65535, cmds);
    }

    public static String runResult(char in, String... cmds) {
        LogUtil.i(TAG, "runResult:", Arrays.asList(cmds));
        DataOutputStream dos = null;
        BufferedReader res = null;
        BufferedReader error = null;
        Process process = null;
        StringBuilder sb = new StringBuilder();
        try {
            // exec with an array starts cmds[0] with the rest as its arguments and no shell, so
            // pipes, quoting or redirection in the strings are passed through literally.
            process = Runtime.getRuntime().exec(cmds);
            // A char is never negative, so only 0 skips the stdin write; write(int) keeps the low
            // eight bits, so the default 65535 from runResult(String...) sends the single byte
            // 0xFF.
            if (in > 0) {
                dos = new DataOutputStream(process.getOutputStream());
                dos.write(in);
                dos.flush();
            }
            res = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
            error = new BufferedReader(new InputStreamReader(process.getErrorStream(), Charset.defaultCharset()));
            String tmp;
            // Stderr is drained on its own thread while stdout is read, so a full stderr pipe
            // cannot block the child. The result holds stdout lines, then stderr lines, each
            // ending in '\n'.
            StringBuilder errorSb = new StringBuilder();
            Thread errorThread = drain(error, errorSb);
            while ((tmp = res.readLine()) != null) {
                sb.append(tmp);
                sb.append('\n');
            }
            // join waits for the stderr thread and makes its appends to errorSb visible on this
            // thread before they are copied.
            errorThread.join();
            sb.append(errorSb);
            String result = sb.toString();
            LogUtil.i(TAG, "run res:", result);
            return result;
        } catch (IOException | InterruptedException e) {
            // After logging, control falls through the finally block to the empty-string return,
            // the same value a command with no output yields.
            LogUtil.e(TAG, "run fail:", e);
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (res != null) {
                    res.close();
                }
                if (error != null) {
                    error.close();
                }
                // The process is only destroyed when all streams closed cleanly
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "run 2fail:", e);
                    }
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "run 3fail:", e);
            }
        }
        return "";
    }

    /**
     * Hands cmd to sh -c so the shell parses it, which allows pipes and redirection.
     */
    public static String runSh(String cmd) {
        return runResult(((char) 65535), "sh", "-c", cmd);
    }

    /**
     * Pass 0 as in to send nothing to the shell's stdin.
     */
    public static String runSh(char in, String cmd) {
        return runResult(in, "sh", "-c", cmd);
    }

    /**
     * Starts su and writes each command as a line on its stdin. Returns true only if stdout gave
     * at least one line; stderr text and the exit code do not change the result, and any exception
     * gives false.
     */
    public static boolean runSu(String... cmds) {
        LogUtil.i(TAG, "runSu:", Arrays.asList(cmds));
        DataOutputStream dos = null;
        BufferedReader res = null;
        BufferedReader error = null;
        StringBuilder sb = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(process.getOutputStream());
            for (String mCmd : cmds) {
                dos.writeBytes(mCmd + "\n");
                dos.flush();
            }
            // The shell ends only after exit, closing stdout; without it readLine below would wait
            // for more input.
            dos.writeBytes("exit\n");
            dos.flush();
            res = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
            error = new BufferedReader(new InputStreamReader(process.getErrorStream(), Charset.defaultCharset()));
            String tmp;
            boolean hasRes = false;
            StringBuilder errorSb = new StringBuilder();
            Thread errorThread = drain(error, errorSb);
            while ((tmp = res.readLine()) != null) {
                sb.append(tmp);
                sb.append('\n');
                hasRes = true;
            }
            errorThread.join();
            sb.append(errorSb);
            LogUtil.i(TAG, "run res:", sb.toString());
            return hasRes;
        } catch (IOException | InterruptedException e) {
            LogUtil.e(TAG, "runSu fail:", e);
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (res != null) {
                    res.close();
                }
                if (error != null) {
                    error.close();
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "runSu 2fail:", e);
            }
        }
        return false;
    }

    /**
     * Starts a thread named TAG that copies reader into sb line by line, each line ending in '\n'.
     * The caller must join it before reading sb; a read error is logged and leaves the lines
     * copied so far.
     */
    private static Thread drain(BufferedReader reader, StringBuilder sb) {
        Thread thread = new Thread(() -> {
            String tmp;
            try {
                while ((tmp = reader.readLine()) != null) {
                    sb.append(tmp);
                    sb.append('\n');
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "drain fail:", e);
            }
        }, TAG);
        thread.start();
        return thread;
    }
}
