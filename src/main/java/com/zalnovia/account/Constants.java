/*
 * Groups integer and string codes used by the account code, nested as annotation types that serve
 * only as namespaces. The groups cover cloud type, auth-code kinds, upgrade modes, native callback
 * object kinds, and the event codes and install-failure sub-codes used when reporting upgrade
 * results. The report codes are two-digit or one-digit strings, not ints.
 */
package com.zalnovia.account;

public class Constants {
    /**
     * 云平台类型
     */
    public @interface CloudType {
        /**
         * Cloud type codes: 0 means unknown, 1 public and 2 private.
         */
        int UnknownCloud = 0;
        int PublicCloud = 1;
        int PrivateCloud = 2;
    }

    /**
     * 鉴权码类型
     */
    public @interface AuthCodeType {
        /**
         * app鉴权码
         */
        int AppAuthCode = 0;
        /**
         * 注册码
         */
        int PinAuthCode = 1;
    }

    /**
     * 鉴权码类型
     */
    public @interface ClassAuthCodeType {
        /**
         * 绑定手机号
         */
        int BIND_PHONE = 4;
        /**
         * 修改密码
         */
        int MOD_PASSWORD = 5;
        /**
         * 删除账号
         */
        int DEL_ACCOUNT = 6;
    }

    /**
     * 升级方式
     */
    public @interface UpgradeType {
        /**
         * 一般方式升级
         */
        int General = 0;
        /**
         * 静默方式升级
         */
        int Silent = 1;
    }

    /**
     * 回调结果的对象类型
     */
    public @interface NativeObjectType {
        /**
         * 异步方式请求回调
         */
        int AsynResultCallback = 1;
        /**
         * 版本升级方式回调
         */
        int UpgradeCallback = 2;
    }

    /**
     * 上传升级结果的升级类型
     */
    public @interface ReportUpgradeType {
        /**
         * 一键方式
         */
        int UpgradeAll = 1;
    }

    /**
     * 上传升级结果的事件类型
     */
    public @interface ReportUpgradeEventCode {
        /**
         * 检查成功
         */
        String CheckSucess = "06";
        /**
         * 检查失败
         */
        String CheckFailed = "07";
        /**
         * 下载启动
         */
        String DownLoadStart = "03";
        /**
         * 下载成功
         */
        String DownLoadSucess = "04";
        /**
         * 下载失败
         */
        String DownLoadFailed = "05";
        /**
         * 重启安装启动
         */
        String InstallStart = "08";
        /**
         * 重启安装成功
         */
        String InstallSucess = "09";
        /**
         * 重启安装失败
         */
        String InstallFailed = "10";
    }

    /**
     * String sub-codes for install failures. They run from "2" (no PackageManager) to "5" (no
     * permission), and no sub-code is defined for "1".
     */
    public @interface ReportInstallSubCode {
        /**
         * 安装失败无权限
         */
        String InstallFailedNoPermision = "5";
        /**
         * 安装失败安装包非法
         */
        String InstallFailedApkIllegal = "4";
        /**
         * 安装失败包名非法
         */
        String InstallFailedPkgnameIllegal = "3";
        /**
         * 安装失败无PackageManager
         */
        String InstallFailedCannotGetPkgmanager = "2";
    }
}
