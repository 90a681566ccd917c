package com.solnevia.doodleview.bean;

/**
 * 白板(v1)websocket 消息的公共字段, 与 com.prilalio.doodle.bean.ws.WsBaseParam 相同
 */
public class WsBaseParam extends com.prilalio.doodle.bean.ws.WsBaseParam {
}
