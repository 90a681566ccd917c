/*
 * Holds object storage connection settings, an endpoint, a bucket name and access key fields, as
 * public mutable instance fields initialized with fixed strings.
 */
package com.solnevia.doodleview.utils;

public class OssUtilConfig {
    public String OSS_ENDPOINT = "http://oss-cn-shanghai.aliyuncs.com";
    public String BUCKET_NAME = "piano";
    public String OSS_ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    public String OSS_ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";
    public String OSS_ACCESS_KEY_TOKEN = "YOUR_OSS_ACCESS_KEY_SECRET";
    public String OSS_ACCESS_KEY_EXPIRATION = "YOUR_OSS_ACCESS_KEY_SECRET";
}
