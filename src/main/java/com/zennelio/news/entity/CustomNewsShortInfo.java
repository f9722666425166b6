/*
 * Describes one user-submitted news item for lists and for passing between screens. As an
 * AbstractStartDateEntity it gives its createTime to the library base class through
 * acquireStartDate. Being Serializable, it can be put into an Intent whole. Counts and flags are
 * kept as strings, exactly as they were received.
 */
package com.zennelio.news.entity;

import java.io.Serializable;

import pri.zxw.library.entity.AbstractStartDateEntity;

/**
 * 爆料新闻. Field names are the server's JSON keys.
 * photo holds comma-separated image paths; anonymous "0" shows the author. Serializable, as it
 * travels in Intents.
 */
public class CustomNewsShortInfo extends AbstractStartDateEntity implements Serializable {

    /**
     * Every field is serialized with the object, so adding a field of a non-serializable type
     * would stop it from travelling in an Intent.
     */
    private String id;
    private String title;
    private String contents;
    /**
     * Several paths share one string. For example, "a.jpg,b.jpg" splits on commas into two images,
     * but nothing in this class does the splitting.
     */
    private String photo;
    private String thumbnail;
    private String createTime;
    private String address;
    /**
     * commentNum, browseNum and praiseNum are strings, so any arithmetic on them needs parsing
     * first.
     */
    private String commentNum;
    private String browseNum;
    private String praiseNum;
    /**
     * A string flag rather than a boolean. It is compared as text and stays null until set.
     */
    private String anonymous;
    private String userName;
    private String userPhoto;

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

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getBrowseNum() {
        return browseNum;
    }

    public void setBrowseNum(String browseNum) {
        this.browseNum = browseNum;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    /**
     * The list's start date is the creation time.
     */
    @Override
    public String acquireStartDate() {
        // Returns createTime unchanged, so an unset createTime gives a null start date.
        return createTime;
    }
}
