/*
 * Runs the steps that follow a login. loginVerifity posts the stored credentials for validation,
 * loginedHandler parses the resulting user and requests that user's praise and collection lists,
 * and messageHandler saves each list response into AppApplication's static strings. All requests
 * go through the shared ServicesTool, so responses come back on the caller's handler tagged with
 * these codes. The static isLoging flag blocks repeat validation while a login is under way.
 */
package com.zennelio.news.tool;

import android.app.Activity;
import android.os.Message;

import com.zennelio.news.app.AppApplication;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import pri.zxw.library.entity.User;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.SharedpreferencesTool;

/**
  * 类说明： 登陆用户信息处理,用户的收藏,以及点赞
 */
public class LoginUserInfoHandlerTool
{
	public static final int USER_PRAISE_CODE = 2345;//获取用户点赞标记
	public static final int USER_DISCLOSE_NEWS_PRAISE_CODE = 8134;
	public static final int USER_DISCLOSE_NEWS_COMMENT_PRAISE_CODE = 7137;
	public static final int USER_COLLECT_CODE = 1345;//获取用户收藏
	public static final int USER_DISCLOSE_NEWS_COLLECT_CODE = 9124;
	private Activity mActivity;
	private ServicesTool mServicesTool;
	/**
	 * When true, saving the user to preferences is skipped and the collection request waits until
	 * the praise response arrives.
	 */
	private boolean mIsDistribution;
	/**
	 * Set by loginedHandler. messageHandler reads it for the delayed collection request, so that
	 * path needs loginedHandler to have parsed a user first.
	 */
	private User user;
	/**
	 * Static, so all instances share it. loginVerifity sets it, and it is cleared only when a
	 * praise or collection response comes back null.
	 */
	public static boolean isLoging = false;//设置是否正在登陆进行
	
	public LoginUserInfoHandlerTool(Activity activity, ServicesTool servicesTool)
	{
		this.mActivity = activity;
		this.mServicesTool = servicesTool;
	}
	
	public LoginUserInfoHandlerTool(Activity activity, ServicesTool servicesTool, boolean mIsDistribution)
    {
        this.mActivity = activity;
        this.mServicesTool = servicesTool;
        this.mIsDistribution = mIsDistribution;
    }
	
	/**
	 * 用户登陆成功后,用户信息的处理
	 */
	public User loginedHandler(Message msg)
	{
		Type type = new TypeToken<User>(){}.getType();
    	MessageHandlerTool handlerTool = new MessageHandlerTool();
    	// A null parse result skips every follow-up request and returns the user field, which
    	// stays null unless an earlier call on this instance stored one.
    	Object obj = handlerTool.handler(msg, type);
        if (obj != null) 
        {
        	user = (User) obj;
			
			// Reports the sign-in to Umeng analytics with the login source and user id.
			MobclickAgent.onProfileSignIn(user.getLoginSource(), user.getId());//友盟
			
			Map<String,String> param = new HashMap<String, String>();
			param.put("userId", user.getId());
			mServicesTool.doGetAndalysisData("/UserInfo/GetPraise", param, USER_PRAISE_CODE,false);
            
			if (!mIsDistribution) 
			{
				AppApplication.getInstance().saveSharedpreferences(mActivity, user);	
				
				param = new HashMap<String, String>();
				param.put("userId", user.getId());
				mServicesTool.doGetAndalysisData("/UserInfo/GetCollection", param, USER_COLLECT_CODE,false);
			}
			
			//获取新闻收藏,点赞
            param = new HashMap<String, String>();
            // One map is reused for the three requests below, since each sends only userId; these
            // use the overload without the trailing false.
            param.put("userId", user.getId());
            mServicesTool.doGetAndalysisData("/NewsCollection/GetCollection", param, USER_DISCLOSE_NEWS_COLLECT_CODE);
            
            mServicesTool.doGetAndalysisData("/News/GetPraise", param, USER_DISCLOSE_NEWS_PRAISE_CODE);
			
            mServicesTool.doGetAndalysisData("/CommentNews/GetPraise", param, USER_DISCLOSE_NEWS_COMMENT_PRAISE_CODE);
		}
		return user;
	}
	
	/**
	 * 获取用户收藏和点赞的处理
	 */
	public boolean messageHandler(Message msg)
	{
		// Returns true only for a non-null praise or collection response; the three news-related
		// codes save their data but always report false.
		boolean isSuccess = false;
		switch (msg.what)
		{
		case USER_PRAISE_CODE:
			Map<String, String> praisesMap = (Map<String, String>)msg.obj;
	    	if (praisesMap != null) 
	    	{
			    isSuccess = true;
				AppApplication.setPraisesStr(praisesMap.get("data"));
				
				 // In distribution mode the collection request is chained here instead of being
				 // sent from loginedHandler, so it always follows the praise result.
				 if (mIsDistribution) 
			     {
					Map<String,String> param = new HashMap<String, String>();
					param.put("userId", user.getId());
					mServicesTool.doGetAndalysisData("/UserInfo/GetCollection", param, USER_COLLECT_CODE,false);
				 }
			 }else 
			 {
				 isSuccess = false;
				 isLoging = false;
			 }
			break;
		case USER_COLLECT_CODE:
			Map<String, String> collectMap = (Map<String, String>)msg.obj;
	    	if (collectMap != null) 
	    	{
			    isSuccess = true;
				AppApplication.setCollectsStr(collectMap.get("data"));
			}else 
			{
				isSuccess = false;
				isLoging = false;
			}
			break;
		case USER_DISCLOSE_NEWS_COLLECT_CODE:
			Map<String, String> discloseCollectMap = (Map<String, String>) msg.obj;
			if (discloseCollectMap != null) 
            {
                String collectData = discloseCollectMap.get("data");
                AppApplication.setCustomNewsCollects(collectData);
            }
            break;
		case USER_DISCLOSE_NEWS_PRAISE_CODE:
			Map<String, String> newsPraiseMap = (Map<String, String>)msg.obj;
            if (newsPraiseMap != null) 
            {
                String praiseData = newsPraiseMap.get("data");
                AppApplication.setCustomNewsPraises(praiseData);
            }
            break;
		case USER_DISCLOSE_NEWS_COMMENT_PRAISE_CODE:
			Map<String, String> commentPraiseMap = (Map<String, String>)msg.obj;
			if (commentPraiseMap != null) 
            {
                String commentPraiseData = commentPraiseMap.get("data");
                AppApplication.setCustomNewsCommentPraises(commentPraiseData);
            }
			break;
		default:
			break;
		}
		return isSuccess;
	}
	
	/**
	 * 登陆验证
	 */
	public void loginVerifity(int requestCode)
	{
		//当isLoging为true时,不进行登陆验证
		if (!isLoging) 
		{
		    // The flag is set before any early return, so a stored login, a missing account or a
		    // missing openid each leave it set, and later calls do nothing until messageHandler
		    // clears it.
		    isLoging = true;
		    //验证过用户信息,则不需要在进行验证了
	        if(AppApplication.getInstance().getLoginUser() != null)
	        {
	        	// A user who is already logged in needs no validation request.
	        	return;
	        }
			
	        Map<String, String> param = new HashMap<String, String>();
			
			// LoginSource is the stored oauth type, "0" when missing. With "0" the account and
			// password are sent; "1", "2" and "3" send the openid as QqOpenId, SinaOpenId or
			// WxOpenId; any other value sends LoginSource alone.
			String oauthType = SharedpreferencesTool.getDataFromPreferences(mActivity, "userConfig", "USER_CONFIG_FILE_OAUTH_TYPE").get("USER_CONFIG_FILE_OAUTH_TYPE");
			if (oauthType == null || oauthType.equals("")) 
			{
				oauthType = "0";
			}
			param.put("LoginSource", oauthType);
			
			if (oauthType.equals("0")) 
			{
				//账号密码登陆
				Map<String, String> user_accountMap = SharedpreferencesTool.getDataFromPreferences(mActivity, "userConfig", "userConfig_ACCOUNT");
				String account = user_accountMap.get("userConfig_ACCOUNT");
		        // Without a stored account nothing is sent.
		        if(account == null || account.trim().equals(""))
		        {
		        	return;
		        }
		        
				Map<String, String> user_passwordMap = SharedpreferencesTool.getDataFromPreferences(mActivity, "userConfig", "userConfig_PASSWORD");
				param.put("mobile", user_accountMap.get("userConfig_ACCOUNT"));
				param.put("password", user_passwordMap.get("userConfig_PASSWORD"));
			}else 
			{
				String openid = SharedpreferencesTool.getDataFromPreferences(mActivity, "userConfig", "USER_CONFIG_FILE_OPENID").get("USER_CONFIG_FILE_OPENID");
				if (openid == null || openid.equals("")) 
				{
					return;
				}
				
				if (oauthType.equals("1")) 
				{
					param.put("QqOpenId", openid);
				}else if (oauthType.equals("2")) 
				{
					param.put("SinaOpenId", openid);
				}else if (oauthType.equals("3")) 
				{
					param.put("WxOpenId", openid);
				}
			}		
			
			// Sent as a POST; the response arrives on the service tool's handler, tagged with the
			// caller's requestCode.
			mServicesTool.doPostAndalysisData("/UserInfo/Validate", param, requestCode,false);
		}
		
	}
}
