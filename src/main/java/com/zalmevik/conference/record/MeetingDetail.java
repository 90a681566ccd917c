/*
 * Entity that ties a file path to a meeting record through its int recordId.
 */
package com.zalmevik.conference.record;

/**
 * Entity for MEETING_DETAIL: a file path kept for one meeting record.
 */
public class MeetingDetail {
    /**
     * Boxed, so it can be null for a row that has not been inserted yet.
     */
    private Long id;
    private int recordId;
    private String pathUrl;

    public MeetingDetail(Long id, int recordId, String pathUrl) {
        this.id = id;
        this.recordId = recordId;
        this.pathUrl = pathUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }
}
