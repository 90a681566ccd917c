package com.solnevia.doodleview.net.data;

/**
 * 登录的用户信息, 与 com.prilalio.doodle.bean.http.LoginReply 相同
 */
public class LoginReply extends com.prilalio.doodle.bean.http.LoginReply {
}
