/*
 * Holds the side widget's status, a count and the current appointment, with both numbers starting
 * at 0.
 */
package com.zalmevik.tv.videoconference.entity;

import com.zalnovia.himtgsig.Parameter;

/**
 * 首页侧边坞数据实体
 */
public class WidgetData {
    public int status = 0;
    public int num = 0;
    public Parameter.AppointmentAttend current;
}
