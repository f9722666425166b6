/*
 * Plain holder of the signed-in user's profile fields, which Gson fills from JSON and writes back
 * by field name. It also holds a bitmap of a head image chosen on the device. Every field may be
 * null until it is set, and no setter checks its value.
 */
package pri.zxw.library.entity;

import android.graphics.Bitmap;

/**
 * The signed-in user, as the server sends it (field names are the JSON keys).
 */
public class User {
	private String id;
	private String username;
	private String mobile;
	private String password;
	/** "0" secret, "1" male, "2" female */
	private String gender;
	/** URL or local path of the head image */
	private String photo;
	private String introduce;
	/** "0" account, "1" QQ, "2" Sina, "3" WeiXin */
	private String loginSource;
	private String qqOpenId;
	private String sinaOpenId;
	private String wxOpenId;
	/** local head image, never sent */
	private transient Bitmap localHeadImgBitmap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getLoginSource() {
		return loginSource;
	}

	public void setLoginSource(String loginSource) {
		this.loginSource = loginSource;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public String getSinaOpenId() {
		return sinaOpenId;
	}

	public void setSinaOpenId(String sinaOpenId) {
		this.sinaOpenId = sinaOpenId;
	}

	public String getWxOpenId() {
		return wxOpenId;
	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}

	/**
	 * Gson skips transient fields by default, so this bitmap is never filled from JSON and lives
	 * only in memory.
	 */
	public Bitmap getLocalHeadImgBitmap() {
		return localHeadImgBitmap;
	}

	public void setLocalHeadImgBitmap(Bitmap localHeadImgBitmap) {
		this.localHeadImgBitmap = localHeadImgBitmap;
	}
}
