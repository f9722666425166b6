/*
 * Carries one comment on a news article together with its replies. The replies are CommentInfo
 * objects of the same type, so a reply can hold replies of its own. Every field is a string,
 * including the ids and the creation time, and each one stays null until it is set.
 */
package com.zennelio.news.entity;

import java.util.List;

/**
 * 新闻评论. Field names are the server's JSON keys.
 * replyName is null for a plain comment; children are the replies.
 */
public class CommentInfo {

    /**
     * The ids are strings, and nothing here parses or validates them. Comparing them as numbers
     * needs parsing first.
     */
    private String id;
    private String postId;
    private String articleId;
    private String parentId;
    private String userId;
    private String username;
    private String photo;
    private String contents;
    private String createTime;
    private String replyId;
    private String replyName;
    /**
     * The element type is CommentInfo itself, so the class puts no limit on nesting depth. The
     * list is null until set, which code iterating the replies must allow for.
     */
    private List<CommentInfo> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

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

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public List<CommentInfo> getChildren() {
        return children;
    }

    public void setChildren(List<CommentInfo> children) {
        this.children = children;
    }
}
