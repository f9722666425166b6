/*
 * Turns key=value login callback text from QQ, Sina or WeChat (types 1, 2, 3) into a User:
 * strSpecialHandler first patches the text so Gson's lenient reader can parse it, then getUser
 * reads it into the matching entity and copies name, gender, photo and id.
 */
package com.zennelio.news.tool;

import com.zennelio.news.entity.OAuthQQLogin;
import com.zennelio.news.entity.OAuthSinaLoginInfo;
import com.zennelio.news.entity.OAuthWXLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import pri.zxw.library.entity.User;

public class OAuthCallbackTool {
	
	public final static String headImgName = "image_url=";
	public final static String wxHeadImgName = "headimgurl=";
	
	//解决字符串报错的问题
    public static String strSpecialHandler(String oauthStr, int type)
    {
    	String imgurlName;
    	if(type == 3){
    		imgurlName = wxHeadImgName;
    	}else{
    		imgurlName = headImgName;
    	}
    	StringBuffer sb;
    	// Empty values become null, e.g. {a=, b=} turns into {a=null, b=null}.
    	String newStr = oauthStr.replace("=,", "=null,");
    	newStr = newStr.replace("=}", "=null}");
        // An unquoted value ends at a space, so the first space after location= is later turned
        // into a hyphen.
        int locationSpace = newStr.indexOf("location=");
        if (locationSpace > 0) 
        	locationSpace = newStr.indexOf(" ", locationSpace);
        int imgUrlStart = newStr.indexOf(imgurlName);
        int imgUrlEnd = newStr.indexOf(",", imgUrlStart);
        sb = new StringBuffer(newStr);
        if (locationSpace > 0) 
        	sb = sb.replace(locationSpace, locationSpace + 1, "-");
        // The closing quote goes in first, at the later index, so that adding the opening quote
        // does not shift imgUrlEnd.
        sb = sb.replace(imgUrlEnd, imgUrlEnd + 1, "\",");
        sb = sb.replace(imgUrlStart, imgurlName.length() + imgUrlStart, imgurlName + "\"");
        return sb.toString();
    }
    
	/**
	 * Only QQ stores the uid argument; Sina and WeChat take their id from the text.
	 */
	@SuppressWarnings("serial")
	public static User getUser(String oauthStr , int oauthType , String uid){
		Type type;
		oauthStr = strSpecialHandler(oauthStr, oauthType);
		User user = new User();
		Gson gson = new Gson();
		if(oauthType == 1){
			type = new TypeToken<OAuthQQLogin>(){}.getType();
			OAuthQQLogin oAuthQQLogin = gson.fromJson(oauthStr, type);
			user.setUsername(oAuthQQLogin.getScreen_name());
			if(oAuthQQLogin.getGender().equals("男")){
				user.setGender("1");
			}else if(oAuthQQLogin.getGender().equals("女")){
				user.setGender("2");
			}else{
				user.setGender("0");
			}
			user.setPhoto(oAuthQQLogin.getProfile_image_url());
			user.setQqOpenId(uid);
		}else if(oauthType == 2){
			type = new TypeToken<OAuthSinaLoginInfo>(){}.getType();
			OAuthSinaLoginInfo oAuthLoginInfo = gson.fromJson(oauthStr, type);
			user.setUsername(oAuthLoginInfo.getScreen_name());
			// Sina uses 1 for male and 0 for female, which map to 1 and 2.
			if(oAuthLoginInfo.getGender().equals("1")){
				user.setGender("1");
			}else if(oAuthLoginInfo.getGender().equals("0")){
				user.setGender("2");
			}else{
				user.setGender("0");
			}
			user.setPhoto(oAuthLoginInfo.getProfile_image_url());
			user.setSinaOpenId(oAuthLoginInfo.getUid());
		}else if(oauthType == 3){
			type = new TypeToken<OAuthWXLogin>(){}.getType();
			OAuthWXLogin oAuthWXLogin = gson.fromJson(oauthStr, type);
			user.setUsername(oAuthWXLogin.getNickname());
			user.setGender(oAuthWXLogin.getSex());
			user.setPhoto(oAuthWXLogin.getHeadimgurl());
			user.setWxOpenId(oAuthWXLogin.getOpenid());
		}
		// Any type other than 1 to 3 returns a User with only this field set.
		user.setLoginSource(oauthType + "");
		return user;
	}

}
