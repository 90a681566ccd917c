/*
 * Upload ticket decoded by Gson: the file id, endpoint, bucket and path to upload to, the URL the
 * file will have afterwards, plus temporary role credentials and a policy with its signature. The
 * nested classes mirror the capitalized keys of the assume-role response, so a renamed field must
 * keep its SerializedName to still be filled.
 */
package com.prilalio.doodle.bean.http;

import com.google.gson.annotations.SerializedName;

/**
 * 阿里云的RamTokenUpload信息
 */
public class RamUploadReply {
    @SerializedName("file_id")
    public long fileId;//资源ID
    @SerializedName("end_point")
    public String endPoint;//域名
    /**
     * bucket, path and signature have no SerializedName, so their JSON keys must match the field
     * names exactly.
     */
    public String bucket;//bucket名称
    public String path;//文件的路径
    @SerializedName("file_url")
    public String fileUrl;//上传完毕后,文件的访问地址

    @SerializedName("assume_role_response")
    public AssumeRoleResponse assumeRoleResponse;
    public Signature signature;

    public static class AssumeRoleResponse {
        @SerializedName("RequestId")
        public String requestId;
        @SerializedName("AssumedRoleUser")
        public AssumeRoleUser assumeRoleUser;
        @SerializedName("Credentials")
        public Credentials credentials;
    }

    public static class AssumeRoleUser {
        @SerializedName("AssumedRoleId")
        public String assumedRoleId;
        @SerializedName("Arn")
        public String arn;
    }

    public static class Credentials {
        @SerializedName("AccessKeyId")
        public String accessKeyId;
        @SerializedName("AccessKeySecret")
        public String accessKeySecret;
        @SerializedName("Expiration")
        public String expiration;
        @SerializedName("SecurityToken")
        public String token;
    }

    public static class Signature {
        public String policy;
        public String signature;
    }
}
