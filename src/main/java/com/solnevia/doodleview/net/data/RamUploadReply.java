package com.solnevia.doodleview.net.data;

/**
 * 上传凭证, 与 com.prilalio.doodle.bean.http.RamUploadReply 相同
 */
public class RamUploadReply extends com.prilalio.doodle.bean.http.RamUploadReply {
}
