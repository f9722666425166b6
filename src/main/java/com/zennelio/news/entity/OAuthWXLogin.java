/*
 * Holds the profile this sign-in returns under its own key names. They differ from the other
 * holders' screen_name, gender and profile_image_url, so this class needs its own mapping.
 */
package com.zennelio.news.entity;

/**
 * 微信登录返回的用户资料. Field names are the keys of the sign-in platform's user info.
 */
public class OAuthWXLogin {

    private String nickname;
    private String sex;
    private String headimgurl;
    /**
     * The only field here that identifies the user.
     */
    private String openid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
