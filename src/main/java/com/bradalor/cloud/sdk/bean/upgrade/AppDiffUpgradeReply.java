package com.bradalor.cloud.sdk.bean.upgrade;

/**
 * The upgrade service's answer for a diff package: the patch that turns the installed version into
 * the latest one.
 */
public class AppDiffUpgradeReply extends AppUpgradeReply {
}
