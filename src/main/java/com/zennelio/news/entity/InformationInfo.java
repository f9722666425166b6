/*
 * Holds one message's text and creation time, and hands createTime to the library base class as
 * its start date.
 */
package com.zennelio.news.entity;

import pri.zxw.library.entity.AbstractStartDateEntity;

/**
 * 消息. Field names are the server's JSON keys.
 */
public class InformationInfo extends AbstractStartDateEntity {

    private String contents;
    private String createTime;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * The list's start date is the creation time.
     */
    @Override
    public String acquireStartDate() {
        // Null when createTime was never set.
        return createTime;
    }
}
