/*
 * Describes one item in a news list, with counts and dates kept as strings. Through
 * acquireStartDate it hands createTime to the library base class as its start date. photo,
 * thumbnail and review are separate image fields, and only review is documented as a list.
 */
package com.zennelio.news.entity;

import pri.zxw.library.entity.AbstractStartDateEntity;

/**
 * 新闻列表项. Field names are the server's JSON keys.
 * review holds comma-separated image URLs; dates are "yyyy-MM-dd HH:mm:ss" strings.
 */
public class NewsShortInfo extends AbstractStartDateEntity {

    private String id;
    private String title;
    private String source;
    private String photo;
    private String thumbnail;
    /**
     * For example, "u1,u2,u3" splits into three URLs, while a value with no comma is a single URL.
     */
    private String review;
    private String commentNum;
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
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
        // Returns the string unparsed, in the date format given above.
        return createTime;
    }
}
