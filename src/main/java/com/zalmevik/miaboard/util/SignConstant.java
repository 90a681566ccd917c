/*
 * Holds fixed remote image locations for the signing flow: three signing pages, one success page,
 * and left and right stamp images. Each is a compile-time String constant, so referencing classes
 * inline its value.
 */
package com.zalmevik.miaboard.util;

/**
 * 签名相关常量
 */
public class SignConstant {

    // 签约页面使用的网络图片地址
    public static final String JHKWB_SIGN_PAGE_1 = "https://cdn.example/NetMeeting/contacts/图片2022-01-14T07-32-49.jpg";
    public static final String JHKWB_SIGN_PAGE_2 = "https://cdn.example/NetMeeting/contacts/图片2021-12-21T02-08-51.jpg";
    public static final String JHKWB_SIGN_PAGE_3 = "https://cdn.example/NetMeeting/contacts/图片2021-12-21T02-09-00.jpg";
    public static final String JHKWB_SIGN_SUCCESS_PAGE = "https://cdn.example/NetMeeting/contacts/图片2022-01-17T02-15-42.jpg";
    public static final String JHKWB_STAMP_LEFT = "https://cdn.example/NetMeeting/contacts/图片2021-12-17T03-08-23.png";
    public static final String JHKWB_STAMP_RIGHT = "https://cdn.example/NetMeeting/contacts/图片2021-12-17T03-08-23.png";
}
