package com.fenmevik.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The Contract class for the Update Service content provider.
 *
 */
public class UpdateServiceContract {
    private static final String TAG = UpdateServiceContract.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Every URI in this contract is built on this authority. AppInfo uses the indicator APPINFO 3;
     * UpdateInfo uses UPDATEINFO 1 and UPDATEINFOS 2. These three values are distinct across both
     * classes. The row suffixes "appinfo" and "updateinfo" differ from the table names "app_info"
     * and "update_info", and each suffix constant must stay equal to the path segment in the
     * matching URI. The SELECTION_STATEMENT_* strings end in "=?", so the compared value is passed
     * as a selection argument, not joined into the SQL text.
     */
    public static final String AUTHORITY = "com.fenmevik.updateservice";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /** 
     * Information about the application being updated.
     * 
     * This provides the table, columns, and column values
     * for the app_info table, from which information can 
     * be obtained on applications being updated.
     */
    public static class AppInfo {
        /** The content:// style URL for this table. */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(AUTHORITY_URI, "app_info");

        /** The content:// style URL for accessing rows in this table. */
        public static final Uri CONTENT_URI_APPINFO =
                Uri.withAppendedPath(AUTHORITY_URI, "appinfo");

        /** The name of the table. */
        public static final String TABLE_NAME = "app_info";
        
        /** The content Uri suffix used for appinfo rows. */
        public static final String CONTENT_URI_APPINFO_SUFFIX = "appinfo";

        /** The indicator for appinfo. */
        public static final int APPINFO = 3;

        /** Statement for selecting based on the PACKAGE_NAME. */
        public static final String SELECTION_STATEMENT_PACKAGE = AppInfo.Columns.PACKAGE_NAME + "=?";
        
        /** Statement for selecting based on the UPDATING_ID. */
        public static final String SELECTION_STATEMENT_UPDATING_ID = AppInfo.Columns.UPDATING_ID + "=?";
        
        /** Statement for selecting based on the STATUS. */
        public static final String SELECTION_STATEMENT_STATUS = AppInfo.Columns.STATUS + "=?";
        
        /** Normal status. */
        public static final int STATUS_NORMAL = 0;
        
        /** Updating status. */
        public static final int STATUS_UPDATING = 1;
        
        /**
         * This class contains the columns that can be obtained from the app_info table.
         */
        public static class Columns implements BaseColumns {
            /** The package name of the app. */
            public static final String PACKAGE_NAME = "package_name";
            
            /**
             * The ID of the update occurring, if any, on the app.
             */
            public static final String UPDATING_ID = "updating_id";
            
            /**
             * The status of the app.
             */
            public static final String STATUS = "status";
            
            /**
             * Additional information about the status.
             */
            public static final String STATUS_INFO = "status_info";
        }
    }

    /** 
     * Information about an update.
     * 
     * This provides the table, columns, and column values
     * for the update_info table, from which information can 
     * be obtained on all updates.
     */
    public static class UpdateInfo {
        /** The content:// style URL for this table. */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(AUTHORITY_URI, "update_info");

        /** The content:// style URL for accessing a single row in this table. */
        public static final Uri CONTENT_URI_SINGULAR_UPDATEINFO =
                Uri.withAppendedPath(AUTHORITY_URI, "updateinfo");

        /** The content:// style URL for accessing multiple rows in this table. */
        public static final Uri CONTENT_URI_PLURAL_UPDATEINFO =
                Uri.withAppendedPath(AUTHORITY_URI, "updateinfos");

        /** The name of the table. */
        public static final String TABLE_NAME = "update_info";

        /** The default sorting order for entries in this table. */
        public static final String DEFAULT_SORT_ORDER = Columns._ID + " ASC";

        /** The content Uri suffix used for a singular update_info. */
        public static final String CONTENT_URI_SINGULAR_UPDATEINFO_SUFFIX = "updateinfo";
        
        /** The content Uri suffix used for plural update_infos. */
        public static final String CONTENT_URI_PLURAL_UPDATEINFO_SUFFIX = "updateinfos";
        
        /** The indicator for updateinfo. */
        public static final int UPDATEINFO = 1;

        /** The indicator for updateinfos. */
        public static final int UPDATEINFOS = 2;

        /** Statement for selecting based on the PACKAGE_NAME. */
        public static final String SELECTION_STATEMENT_PACKAGE = UpdateInfo.Columns.PACKAGE_NAME + "=?";
        
        /** Statement for selecting based on the DOWNLOAD_ID. */
        public static final String SELECTION_STATEMENT_DOWNLOADID = UpdateInfo.Columns.DOWNLOAD_ID + "=?";
        
        /** Statement for selecting based on the CLOUD_UPDATE_FLAG. */
        public static final String SELECTION_STATEMENT_CLOUD_UPDATE_FLAG = Columns.CLOUD_UPDATE_FLAG + "=?";
        
        /** Statement for selecting based on the STATUS. */
        public static final String SELECTION_STATEMENT_STATUS = Columns.STATUS + "=?";
        
        /** Up to date. */
        public static final String STATUS_UP_TO_DATE = "status_up_to_date";
        
        /** Approval pending. */
        public static final String STATUS_APPROVAL_PENDING = "status_approval_pending";
        
        /** Update pending. */
        public static final String STATUS_UPDATE_PENDING = "status_update_pending";
        
        /** Downloading. */
        public static final String STATUS_DOWNLOADING = "status_downloading";
        
        /** Install pending. */
        public static final String STATUS_INSTALL_PENDING = "status_install_pending";
        
        /** Error. */
        public static final String STATUS_ERROR = "status_error";
        
        /** no error. */
        public static final String ERROR_NO_ERROR = "error_no_error";
        
        /** data error. */
        public static final String ERROR_DATA = "error_data";
        
        /** cloud error. */
        public static final String ERROR_CLOUD = "error_cloud";
        
        /** network error. */
        public static final String ERROR_NETWORK = "error_network";
        
        /** download error. */
        public static final String ERROR_DOWNLOAD = "error_download";
        
        /** install error. */
        public static final String ERROR_INSTALL = "error_install";
        
        /** install timeout error. */
        public static final String ERROR_INSTALL_TIMEOUT = "error_install_timeout";
        
        /** device space error. */
        public static final String ERROR_DEVICE_SPACE = "error_device_space";
        
        /**
         * This class contains the columns that can be obtained from the update_info table. 
         */
        public static class Columns implements BaseColumns {

            /**
             * The package.
             */
            public static final String PACKAGE_NAME = "package_name";

            /**
             * The auto_update_mode.
             */
            public static final String AUTO_UPDATE_MODE = "auto_update_mode";
            
            /**
             * The last update time.
             */
            public static final String LAST_UPDATE = "last_update";
            
            /**
             * The action that occurred at the last update.
             */
            public static final String LAST_ACTION = "last_action";
            
            /**
             * The status of the last update.
             */
            public static final String LAST_STATUS = "last_status";
                       
            /** The status of the update. */
            public static final String STATUS = "status";
            
            /**
             * Error message, if any.
             */
            public static final String ERROR = "error";
            
            /**
             *  local file location
             */
            public static final String LOCAL_FILE = "local_file";
            
            /**
             *  download id
             */
            public static final String DOWNLOAD_ID = "download_id";
            
            /**
             *  cloud version
             */
            public static final String CLOUD_VERSION = "cloud_version";
            
            /**
             *  cloud url
             */
            public static final String CLOUD_URL = "cloud_url";
            
            /**
             *  cloud file size
             */
            public static final String CLOUD_FILE_SIZE = "cloud_file_size";
            
            /**
             *  cloud name
             */
            public static final String CLOUD_NAME = "cloud_name";
            
            /**
             *  cloud update flag
             */
            public static final String CLOUD_UPDATE_FLAG = "cloud_update_flag";
            
            /**
             * cloud update description
             */
            public static final String CLOUD_UPDATE_DESC = "cloud_update_desc";
        }
    }
}
