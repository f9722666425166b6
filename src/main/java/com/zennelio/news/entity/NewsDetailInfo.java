/*
 * Holds one article's full detail as strings: title, body, source, comment count, category and
 * photo. It does not extend AbstractStartDateEntity, so it cannot be passed where that type is
 * required.
 */
package com.zennelio.news.entity;

/**
 * 新闻详情. Field names are the server's JSON keys.
 */
public class NewsDetailInfo {

    private String id;
    private String title;
    private String createTime;
    private String source;
    /**
     * A string count that must be parsed before any arithmetic.
     */
    private String commentNum;
    private String contents;
    /**
     * A string here, while ChannelItem and the channel table keep the category id as an int, so
     * comparing the two needs a conversion.
     */
    private String categoryId;
    private String photo;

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
