/*
 * Plain holder of initialisation settings for the account SDK, with public fields and no checks;
 * mask starts at 6 and every other field starts at its Java default.
 */
package com.zalnovia.account;

public class HiAccInitParam {
    /**
     * 传入App的包名
     */
    public String appPackageName;
    public int languageId;
    /**
     * 传入License的ID
     */
    public String appKey;
    /**
     * 传入License的Secret
     */
    public String appSecret;
    /**
     * License
     */
    public String license;
    /**
     * SDK的回调异步
     */
    public ITorvoDexAccountCallback.AccAsynResult result;
    /**
     * 配置文件
     */
    public HiAccConfigFile file;
    /**
     * A hardware ID or some other unique ID for the device.
     */
    public String deviceId; // 机器硬件ID或唯一ID
    public int sourceType;

    /**
     * 日志
     */
    public ITorvoDexAccountCallback.AccLogWriter logWriter;
    /**
     * 日志等级
     */
    public int mask = 6;
    /**
     * 硬件序列号
     */
    public String serialNo;
    /**
     * 设备扩展码
     */
    public String deviceExt;
    /**
     * 应用版本
     */
    public String appVersion;
    public String appVersionName;
}
