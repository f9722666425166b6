/*
 * Holds the profile this sign-in returns: nickname, gender, avatar URL and uid. The field names
 * keep the platform's snake_case keys, so renaming a field breaks the key matching.
 */
package com.zennelio.news.entity;

/**
 * 新浪微博登录返回的用户资料. Field names are the keys of the sign-in platform's user info.
 */
public class OAuthSinaLoginInfo {

    private String screen_name;
    private String gender;
    private String profile_image_url;
    /**
     * The only field here that identifies the user. The others are display data.
     */
    private String uid;

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
