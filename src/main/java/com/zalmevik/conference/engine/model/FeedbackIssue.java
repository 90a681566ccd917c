package com.zalmevik.conference.engine.model;

import java.io.Serializable;

/**
 * Serializable holder of a feedback category's type, name and tag strings.
 */
public class FeedbackIssue implements Serializable {
    public int type;
    public String name;
    public String[] list;
}
