package tv.quaritix.android.appupdate.global;

/**
 * Shared constants of the update library. Many values are stored, broadcast or reported exactly as
 * written. Renaming a constant is harmless, but changing a value breaks everything that already
 * uses the old one.
 */
public class ConstantUpg {

	private static final String TAG = ConstantUpg.class.getSimpleName() + "Tag";

	// ************************************************************************
	// 升级的下载目录后缀
	public static final String UPGRADE_FILE_DIR_SUFFIX = "/appupdate/";

	// *1.升级服务器返回错误码
	// 网络错误
	public static final String NET_ERROR_CODE = "000000";
	// 业务异常（解析JSON失败,返回的JSON串不是预期格式等，该异常发生，可能是服务器出现异常）
	public static final String CONTENT_ERROR_CODE = "000001";
	// 签名错误
	public static final String SIGN_ERROR_CODE = "900001";

	// ************************************************************************
	// 自升级渠道
	public interface IUpgradeChannel {
		// 沉默升级 内部升级
		int SILENT_UPGRADE = 10;
		// 通过UpgradeService 升级
		int UpdateService_UPGRADE = 20;

		/**
		 * 软件内部升级（多重弹框）
		 */
		int SELF_UPGRADE_MULTIKEY = 30;
		/**
		 * 软件内部升级（一个弹框）
		 */
		int SELF_UPGRADE_ONEKEY = 40;
	}

	// / <summary>
	// / 升级过程的不同阶段
	// / </summary>
	public interface IUIStage {
		// /// <summary>
		// /// 下载之前
		// /// </summary>
		int BEFORE_DOWNLOADING = 1;

		// /// <summary>
		// /// 下载阶段
		// /// </summary>
		int DURING_DOWNLOADING = 2;

		// /// <summary>
		// /// 安装阶段
		// /// </summary>
		int DURING_INSTALLING = 3;
	}

	/**
	 * Install result codes. 0 to 7 are this library's own outcomes. The negative codes, apart from
	 * INSTALL_FAIL_UNKNOWN, use the Android package manager's install and parse failure numbers,
	 * so a raw observer return code can be matched against them. Success is 1 in both schemes.
	 */
	public interface IInstallResult {
		/**
		 * Installing
		 */
		int INSTALLING = 0;
		/**
		 * Install success
		 */
		int INSTALL_SUCCEEDED = 1;
		/**
		 * Can not get iPackageManager
		 */
		int INSTALL_FAILED_CAN_NOT_GET_PKGMANAGER = 2;
		/**
		 * The package name illegal
		 */
		int INSTALL_FAILED_PKGNAME_ILLEGAL = 3;
		/**
		 * The APK illegal
		 */
		int INSTALL_FAILED_APK_ILLEGAL = 4;

		/**
		 * No permission to install
		 */
		int INSTALL_FAILED_NO_PERMISSION = 5;
		/**
		 * Waiting for system reply time out
		 */
		int INSTALL_FAILED_SYSTEM_RESPONSE_OVERTIME = 6;
		/**
		 * The installation thread is interrupted
		 */
		int INSTALL_FAILED_INTERRUPTED_EXCEPTION = 7;

		/**
		 * The URI passed in is invalid.
		 */
		public static final int INSTALL_FAILED_INVALID_URI = -3;

		/**
		 * The package is already installed.
		 */
		public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;

		/**
		 * The package file is invalid.
		 */
		public static final int INSTALL_FAILED_INVALID_APK = -2;

		/**
		 * Insufficient storage.
		 */
		public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;

		/**
		 * The created package has an already-used name.
		 */
		public static final int INSTALL_FAILED_DUPLICATE_PACKAGE = -5;

		/**
		 * The shared user with the given name doesn't exist.
		 */
		public static final int INSTALL_FAILED_NO_SHARED_USER = -6;

		/**
		 * Can't install already installed package without keeping its data. The
		 * "REPLACE_EXISTING" flag is not specified.
		 */
		public static final int INSTALL_FAILED_UPDATE_INCOMPATIBLE = -7;

		/**
		 * The package requested a shared user but it is already installed with a
		 * different shared user ID
		 */
		public static final int INSTALL_FAILED_SHARED_USER_INCOMPATIBLE = -8;

		/**
		 * Package specified a shared library that is not installed on device.
		 */
		public static final int INSTALL_FAILED_MISSING_SHARED_LIBRARY = -9;

		// 替换应用程序时，无法删除
		public static final int INSTALL_FAILED_REPLACE_COULDNT_DELETE = -10;

		/**
		 * Dex opt failed.
		 */
		public static final int INSTALL_FAILED_DEXOPT = -11;

		/**
		 * Older SDK.
		 */
		public static final int INSTALL_FAILED_OLDER_SDK = -12;

		/**
		 * Conflicting provider.
		 */
		public static final int INSTALL_FAILED_CONFLICTING_PROVIDER = -13;

		/**
		 * Newer SDK.
		 */
		public static final int INSTALL_FAILED_NEWER_SDK = -14;

		/**
		 * Test only.
		 */
		public static final int INSTALL_FAILED_TEST_ONLY = -15;

		/**
		 * CPU_ABI incompatible.
		 */
		public static final int INSTALL_FAILED_CPU_ABI_INCOMPATIBLE = -16;

		/**
		 * Missing feature.
		 */
		public static final int INSTALL_FAILED_MISSING_FEATURE = -17;

		/**
		 * Container_Error
		 */
		public static final int INSTALL_FAILED_CONTAINER_ERROR = -18;

		/**
		 * Invalid install Location
		 */
		public static final int INSTALL_FAILED_INVALID_INSTALL_LOCATION = -19;

		/**
		 * Media UnVailable
		 */
		public static final int INSTALL_FAILED_MEDIA_UNAVAILABLE = -20;

		/**
		 * Verification Timeout
		 */
		public static final int INSTALL_FAILED_VERIFICATION_TIMEOUT = -21;

		/**
		 * Verification Failure
		 */
		public static final int INSTALL_FAILED_VERIFICATION_FAILURE = -22;

		/**
		 * The call requested a downgrade of an installed package
		 */
		public static final int INSTALL_FAILED_VERSION_DOWNGRADE = -25;

		/**
		 * parse failed.
		 */
		public static final int INSTALL_PARSE_FAILED_NOT_APK = -100;
		/**
		 * Parse failures run from -100 to -109 and install failures from -1 to -25, so a code's
		 * range tells the two kinds apart.
		 */
		public static final int INSTALL_PARSE_FAILED_BAD_MANIFEST = -101;
		public static final int INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION = -102;
		public static final int INSTALL_PARSE_FAILED_NO_CERTIFICATES = -103;
		public static final int INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES = -104;
		public static final int INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING = -105;
		public static final int INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME = -106;
		public static final int INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID = -107;
		public static final int INSTALL_PARSE_FAILED_MANIFEST_MALFORMED = -108;
		public static final int INSTALL_PARSE_FAILED_MANIFEST_EMPTY = -109;

		public static final int INSTALL_FAILED_INTERNAL_ERROR = -110;

		/**
		 * install failed: user restricted.
		 */
		public static final int INSTALL_FAILED_USER_RESTRICTED = -111;

		/**
		 * The package changed from what the calling program expected.
		 */
		public static final int INSTALL_FAILED_PACKAGE_CHANGED = -23;

		/**
		 * The new package uses a UID that is not available.
		 */
		public static final int INSTALL_FAILED_UID_CHANGED = -24;

		/**
		 * Unknown failure
		 */
		public static final int INSTALL_FAIL_UNKNOWN = -199;
	}

	// 日志上报级别
	public class IEventLogLevel {
		/**
		 * Nothing report
		 */
		public static final int REPORT_NOTHING = 0;
		/**
		 * Report error info
		 */
		public static final int REPORT_ERROR = 1;
		/**
		 * Report error and operation
		 */
		public static final int REPORT_INFO = 2;
	}

	/*
	 * 上报的事件码
	 */
	public interface IEventCode {
		/**
		 * Event codes are strings, so the leading zero is part of the code: "03" and "3" are
		 * different events. They are not in numeric order, and DIFF_PATCH_FAIL is the
		 * three-character "131", so check existing values for collisions before adding one.
		 */
		String NO_ENOUGH_SPACE_TO_UPGRADE = "00";

		/**
		 * 16 and 17 continue after the diff codes 11 to 15.
		 */
		String USER_CONFIRM_UPGRADE = "16";
		String USER_CANCEL_UPGRADE = "17";
		/* 下载日志 */

		/**
		 * For DIFF update
		 */
		String DOWNLOAD_DIFF_BEGIN = "11";
		/**
		 * For DIFF update
		 */
		String DOWNLOAD_DIFF_SUCCESS = "12";
		/**
		 * For DIFF update
		 */
		String DOWNLOAD_DIFF_FAIL = "13";

		/**
		 * For DIFF update
		 */
		String CHECK_DIFF_SUCCESS = "14";
		/**
		 * For DIFF update
		 */
		String CHECK_DIFF_FAIL = "15";

		/**
		 * For COMP update
		 */
		String DOWNLOAD_APK_BEGIN = "03";
		/**
		 * For COMP update
		 */
		String DOWNLOAD_APK_SUCCESS = "04";
		/**
		 * For COMP update
		 */
		String DOWNLOAD_APK_FAIL = "05";

		/**
		 * For Full update
		 */
		String CHECK_APK_SUCCESS = "06";
		/**
		 * For Full update
		 */
		String CHECK_APK_FAIL = "07";

		/**
		 * 差分包合并失败
		 */
		String DIFF_PATCH_FAIL = "131";

		/**
		 * 开始安装
		 */
		String INSTALL_BEGIN = "08";
		/**
		 * 安装成功
		 */
		String INSTALL_SUCCESS = "09";
		/**
		 * 安装失败
		 */
		String INSTALL_FAIL = "10";
	}

	// 升级类型
	public class IUpgradeType {
		/**
		 * No upgrade
		 */
		public static final int NO_UPGRADE = 0; // 无需升级
		/**
		 * Normal upgrade
		 */
		public static final int NORMAL_UPGRADE = 1; // 普通升级
		/**
		 * Force upgrade
		 */
		public static final int FORCE_UPGRADE = 2; // 强制升级
		/**
		 * System upgrade
		 */
		public static final int SYSTEM_UPGRADE = 3; // 系统升级
		/**
		 * Silent upgrade without hint
		 */
		public static final int SILENT_UPGRADE_WITHOUT_HINT = 4; // 无提醒的静默升级
		/**
		 * Silent upgrade with hint
		 */
		public static final int SILENT_UPGRADE_WITH_HINT = 5; // 有提醒的静默升级
		/**
		 * 强制静默升级
		 */
		public static final int SILENT_UPGRADE_FORCELY = 6; // 强制静默升级
	}

	/**
	 * COMPLETE is 4 and CANCELLED is 5, despite their listed order. Compare by constant, not by
	 * position or by range.
	 */
	public class DownloadStage { // 断点下载的状态提示
		public static final int DOWNLOADINGDIFF = 0;
		public static final int DOWNLOADINGAPK = 1;
		public static final int PAUSEDDIFF = 2;
		public static final int PAUSEDAPK = 3;
		public static final int CANCELLED = 5;
		public static final int COMPLETE = 4;
		public static final int NET_ERROR = 6;
		public static final int OUTSPACE = 7;
		public static final int MD5_ERROR = 8;
	}

	public class JuAppPackageName {
		public static final String JHK_VIDDA = "com.fenmevik.tv.vod";
		public static final String JHK_VISION = "com.zalmevik.vod";
		public static final String JHW = "com.zalmevik.tv.gamecenter";
		public static final String JHX = "com.zalmevik.hicloud.edca";
		public static final String JXG = "com.zalmevik.hitv.shopping"; // 嘉兴

		public static final String JHY = "com.zalmevik.store.tv";
		public static final String LB = "com.zalmevik.webcast"; // 乐播
	}

	public class Error {
		public static final int OUTOFSPACE = 0;

		public static final int DOWNLOADING_OUTOFSPACE = 1;

		/**
		 * 下载时网络错误
		 */
		public static final int DOWNLOADING_NETWORK = 2;
	}

	/**
	 * Values start at 1; no operation type has the value 0.
	 */
	public class OperationType {
		public static final int AUTO = 1; // 自动更新
		public static final int BUTTON = 2; // 手动更新
		public static final int SLIENT = 3; // 静默更新
	}

	/**
	 * Here 1 means success, while ReplyStatus below uses 0 for success, so the two must not be
	 * interchanged.
	 */
	public class UpgradeResult {
		public static final int FAILED = 0;
		public static final int SUCCESS = 1;
	}

	 public  class ReplyStatus {
		public static final int SUCCESS = 0;
		public static final int FAILED = 1;
	}

	/**
	 * Action strings must match exactly between sender and receiver; the string, not the constant
	 * name, identifies the broadcast.
	 */
	public class BroadcastAction {

		public static final String APPUPGRADEREPLY = "com.zalmevik.hicloud.update.appUpgradeReply";
		public static final String APPUPGRADEREPLY_SILENT = "com.zalmevik.hicloud.update.appUpgradeReply_silent";
		public static final String FINISHAPP = "com.zalmevik.hicloud.update.finishapp";
		public static final String INSTALLINBACKGROUND = "com.zalmevik.hicloud.update.installinbackground";
		public static final String INSTALLINSILENT = "com.zalmevik.hicloud.update.installinsilent";
		public static final String DOWNLOADERROR = "com.zalmevik.hicloud.update.startdownload";
		public static final String LAUNCHINSTALL = "com.zalmevik.hicloud.update.launchinstall";
		public static final String INSTALLINSILENTERROR = "com.zalmevik.hicloud.update.installinsilenterror";
	}

	/**
	 * Stages step by five: 0x5, 0xa and 0xf are 5, 10 and 15.
	 */
	public class UpdategStage {
		public static final int CHECK = 0x5;
		public static final int DOWNLOAD = 0xa;
		public static final int INSTALL = 0xf;
	}

	/**
	 * Same numbers as NO_UPGRADE, NORMAL_UPGRADE and FORCE_UPGRADE in IUpgradeType: 0, 1 and 2.
	 */
	public class UpdategFlag {
		public static final int NO = 0x0;
		public static final int NORMAL = 0x1;
		public static final int FORCE = 0x2;
	}

	/**
	 * Compared as strings, so "1" matches but "01" or the int 1 do not.
	 */
	public class UpdategStyle {

		public static final String COMPLETE = "1";
		public static final String DIFF = "2";
	}

	public class DownloadType {

		/**
		 * 0x3 equals 0x1 | 0x2, so a bit-mask test would match DIFFDOWNLOAD and COMPDOWNLOAD for
		 * it too; compare with ==.
		 */
		public static final int DIFFDOWNLOAD = 0x1;
		public static final int COMPDOWNLOAD = 0x2;
		public static final int DIFFTOCOMPDOWNLOAD = 0x3; // 差分变完整
	}

	public class ShowTipImgFlag {

		public static final int NO_NEED_UPDATE = 1;
		public static final int NO_SPACE_TO_UPDATE = 2;
		public static final int CHECK_SPACE = 3;
		public static final int ALREADY_TO_UPDATE = 4;
	}

	public static interface IFeatureSwitch {

		/**
		 * Feature switches are bits of a long. ONE_KEY_UPGRADE is bit 0 (value 1), so a further
		 * switch takes 0x2, 0x4 and so on. A switch is on when (flags & ONE_KEY_UPGRADE) != 0.
		 */
		public static final long ONE_KEY_UPGRADE = 0x0000000000000001;

	}

	public class InstallMod {

		public static final int NORMAL = 0;
		public static final int SILENT = 1;
		public static final int SILENT_DOWNLOAD = 2;
	}

	/**
	 * Keys of stored preferences. Changing a string orphans any value already saved under the old
	 * key. SilenceInstallService writes 0 under UPGRADE_VERSION_CODE in the "upgrade" preferences
	 * after a failed install.
	 */
	public interface ISharedPrefsKey {
		String REPORT_TYPE = "reportType";
		String LOG_LEVEL = "loglevel";
		String UPGRADE_VERSION_CODE = "newversionCode";
		String APK_FILE_PATH = "downloadPath";
		String IS_FIRST_RUN="IsFirstRun";
	}
}
