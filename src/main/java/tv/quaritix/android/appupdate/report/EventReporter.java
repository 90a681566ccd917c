/*
 * Sends upgrade telemetry events to a cloud upgrade service. reportError and reportInfo log each
 * call and pass it on to reportBySDK only when Global.sLogLevel is high enough. reportBySDK builds
 * a string parameter map from the event, the current package name, the report type and a token
 * that was copied from Global when the class loaded. It then sends the map on a new thread. The
 * service object is a static shared by all reports; it is fetched on the first report and reused
 * after that.
 */
package tv.quaritix.android.appupdate.report;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.factory.HiCloudServiceFactory;
import com.bradalor.cloud.sdk.service.UpgradeService;

import java.util.HashMap;
import java.util.Map;

import tv.quaritix.android.appupdate.api.impl.AppUpdateApiImpl;
import tv.quaritix.android.appupdate.global.Global;
import tv.quaritix.android.appupdate.utils.SUSLog;

/**
 * @ClassName: EventReporter
 * @Description: Event report
 */
public class EventReporter
{
    private static final String TAG = EventReporter.class.getSimpleName() + "Tag";
    /**
     * Obtained lazily inside the reporting thread. If the factory returns null, that report is
     * dropped and the next report tries again.
     */
    private static UpgradeService mUpgradeService;
    /** Token */
    private static String token = Global.token;

    /**
     * @Title: reportError
     * @Description: Error report
     * @param eventCode
     *            Event code
     * @param subCode
     *            Sub code
     * @return void Return type
     */
    public static void reportError(final String eventCode, final int subCode)
    {
        SUSLog.d(TAG, "reportError eventCode = " + eventCode + " subCode = " + subCode);
        // Level 0 suppresses errors, and any positive level lets them through.
        if (Global.sLogLevel > 0)
        {
            reportBySDK(eventCode, subCode, Global.sReportType);
        }
    }

    /**
     * @Title: reportInfo
     * @Description: Info report
     * @param eventCode
     *            Event code
     * @param subCode
     *            Sub code
     * @return void Return type
     */
    public static void reportInfo(final String eventCode, final int subCode)
    {
        SUSLog.d(TAG, "reportInfo eventCode = " + eventCode + " subCode = " + subCode);
        // Info needs level 2 or more, so level 1 sends errors only.
        if (Global.sLogLevel > 1)
        {
            reportBySDK(eventCode, subCode, Global.sReportType);
        }
    }

    /**
     * Keys of the request parameters. The "accessToken" key is added as a literal rather than
     * through this interface.
     */
    private interface IParamKey
    {
        /** Event code */
        public static final String EVENT_CODE = "eventCode";

        /** Sub code */
        public static final String SUB_CODE = "subCode";

        /** Package name */
        public static final String PACKAGE_NAME = "packageName";

        /** Report type */
        public static final String REPORT_TYPE = "reportType";
    }

    /**
     * @Title: reportBySDK
     * @Description: Sdk report
     * @param eventCode
     *            Event code
     * @param subCode
     *            Sub code, not sent when Integer.MIN_VALUE
     * @param reportType
     *            Report type
     * @return void Return type
     */
    private static void reportBySDK(final String eventCode, final int subCode, final String reportType)
    {
        SUSLog.d(TAG, "reportBySDK eventCode = " + eventCode + " reportType = " + reportType);
        final String pkgName = Global.sPkgName;
        // Each report runs on its own new thread, so callers return at once and reports may finish
        // in any order. The result is only logged.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ReplyInfo replyInfo = null;
                int reply = -1;
                try
                {
                    if (mUpgradeService == null)
                    {
                        mUpgradeService = HiCloudServiceFactory.getUpgradeService();
                        SUSLog.d(TAG, "mUpgradeService = " + mUpgradeService);
                        if (mUpgradeService == null)
                        {
                            SUSLog.d(TAG, "fail to get sUpgradeService");
                            return;
                        }
                    }
                    Map<String, String> para = new HashMap<String, String>();
                    para.put("accessToken", token);
                    para.put(IParamKey.EVENT_CODE, eventCode);
                    // Integer.MIN_VALUE means "no sub code", as UpdataUiActivity passes for event
                    // "10". In that case the key is left out of the map rather than sent as
                    // "-2147483648".
                    if (Integer.MIN_VALUE != subCode)
                    {
                        // subCode + "" turns the int into its decimal text, so 2 becomes "2".
                        para.put(IParamKey.SUB_CODE, subCode + "");
                    }
                    para.put(IParamKey.PACKAGE_NAME, pkgName);
                    para.put(IParamKey.REPORT_TYPE, reportType);
                    // The domain and the HTTPS choice are read from AppUpdateApiImpl when the
                    // thread runs, not when the report was requested.
                    replyInfo = mUpgradeService.reportSilentAppUpgradeEvent(AppUpdateApiImpl.getDomain(),
                            AppUpdateApiImpl.isHttps(), para);
                    SUSLog.d(TAG, "event report end, replyInfo = " + replyInfo);
                    if (replyInfo == null)
                    {
                        SUSLog.d(TAG, "replyInfo==null");
                        return;
                    }
                    reply = replyInfo.getReply();
                    // A reply of 0 counts as success. Any other value is only logged, with no
                    // retry.
                    if (reply == 0)
                    {
                        SUSLog.d(TAG, "success to reportEvent reply = " + reply);
                    }
                    else
                    {
                        SUSLog.d(TAG, "fail to reportEvent reply = " + reply);
                    }

                }
                catch (Exception e)
                {
                    // Any exception from the service is caught here so the thread ends quietly;
                    // that event is lost.
                    SUSLog.d(TAG, "reportSilentAppUpgradeEvent exception");
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
