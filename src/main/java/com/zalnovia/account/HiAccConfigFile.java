/*
 * Saves and reads string entries in a private SharedPreferences file named "HiAccount", using the
 * decimal form of an int file number as the key. An optional Interpreter changes each value before
 * it is saved and after it is read; with no Interpreter, values are stored as given.
 */
package com.zalnovia.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 帐号集成配置文件类
 */
public class HiAccConfigFile {
    private final static String TAG = "HiAccConfigFile";
    private final static String SP = "HiAccount";
    private final Context mContext;
    private final Interpreter mInterpreter;

    /**
     * 创建帐号集成配置文件类
     *
     * @param context     Context子类对象
     * @param interpreter 转译器，对文件持久化保护
     */
    public HiAccConfigFile(Context context, Interpreter interpreter) {
        mContext = context;
        mInterpreter = interpreter;
    }

    /**
     * Both defaults return their input unchanged, so an implementation only needs to override the
     * direction it transforms, and out should undo in.
     */
    public interface Interpreter {
        /**
         * 保存前转译
         *
         * @param src 原始字符串
         * @return 转译结果
         */
        default String in(String src) {
            return src;
        }

        /**
         * 读取后转译
         *
         * @param dest 读取字符串
         * @return 需要的字符串
         */
        default String out(String dest) {
            return dest;
        }
    }

    /**
     * 保存配置文件数据
     *
     * @param file 配置文件编号
     * @param data 配置文件数据
     */
    public void save(int file, String data) {
        // Only the file number is logged, never the data.
        Log.i(TAG, "save:" + file);
        if (mInterpreter != null) {
            data = mInterpreter.in(data);
        }
        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences preferences = mContext.getSharedPreferences(SP, Context.MODE_PRIVATE);
        // apply updates the in-memory copy at once and writes to disk later, so a read right
        // afterwards returns the new value.
        preferences.edit().putString(String.valueOf(file), data).apply();
    }

    /**
     * For a missing key, the empty string is passed through out and returned. For example, read(3)
     * looks up key "3".
     */
    public String read(int file) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP, Context.MODE_PRIVATE);
        String data = preferences.getString(String.valueOf(file), "");
        if (mInterpreter != null) {
            data = mInterpreter.out(data);
        }
        Log.i(TAG, "read:" + file);
        return data;
    }
}
