/*
 * Signs the user in either by mobile and password or through QQ, Sina or WeChat authorization, and
 * opens the registration form. Every login path ends in validate(), which shows a progress dialog
 * and posts the parameters to /UserInfo/Validate. The reply comes back to mHandler under
 * USER_VALIDATE_CODE. On success the user is stored, and the screen then waits for five follow-up
 * replies, counted in pendingCount, before it closes the dialog, sets result 1 and finishes.
 * Registration hands off to OptimizeUserAct and forwards its result 1 the same way. The login and
 * register layouts share one screen, and the back key switches between them.
 */
package com.zennelio.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.tool.LoginUserInfoHandlerTool;
import com.zennelio.news.tool.MessageHandlerTool;
import com.zennelio.news.tool.OAuthCallbackTool;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

import pri.zxw.library.entity.User;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.ToastShowTool;

/**
 * 登录：账号密码、QQ/新浪/微信授权登录，以及注册入口。登录成功返回 1。
 */
public class LoginAct extends MyBaseActivity {
	/**
	 * Request codes that tell replies apart. USER_VALIDATE_CODE tags the validate reply in
	 * mHandler, and REGISTER_CODE tags the OptimizeUserAct result in onActivityResult.
	 */
	private static final int USER_VALIDATE_CODE = 7345;
	private static final int REGISTER_CODE = 5372;

	private ServicesTool mServicesTool;
	private LoginUserInfoHandlerTool loginUserInfoHandlerTool;
	/**
	 * Social SDK controller used for both the authorization and the profile fetch;
	 * onActivityResult also asks its config for the SSO handler.
	 */
	private UMSocialService mController;
	private EditText mobileEdit, pwdEdit, regMobileEdit, regCodeEdit, regPwdEdit;
	private View loginLay, regLay;
	// 登录成功后仍在等待的收藏/点赞请求数
	private int pendingCount = 0;

	/**
	 * Created on the main thread, so replies are handled there one at a time in arrival order, and
	 * pendingCount is only touched from that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_VALIDATE_CODE:
				// Success needs both arg1 == 1 and a non-null user from loginedHandler. If either
				// fails, the screen stays open, the dialog closes, and the server message or the
				// fallback text is shown.
				if (msg.arg1 == 1 && loginUserInfoHandlerTool.loginedHandler(msg) != null) {
					// 用户已保存，等待点赞、收藏等五个请求返回
					pendingCount = 5;
				} else {
					ProgressDialogTool.getInstance(LoginAct.this).dismissDialog();
					new MessageHandlerTool().requestResultPrompt(msg, LoginAct.this, "登录失败！");
				}
				break;
			// Each of these five codes lowers pendingCount once. The activity finishes only on the
			// reply that brings it to zero, so the fifth reply, in any mix of these codes, closes
			// the screen.
			case LoginUserInfoHandlerTool.USER_PRAISE_CODE:
			case LoginUserInfoHandlerTool.USER_COLLECT_CODE:
			case LoginUserInfoHandlerTool.USER_DISCLOSE_NEWS_COLLECT_CODE:
			case LoginUserInfoHandlerTool.USER_DISCLOSE_NEWS_PRAISE_CODE:
			case LoginUserInfoHandlerTool.USER_DISCLOSE_NEWS_COMMENT_PRAISE_CODE:
				loginUserInfoHandlerTool.messageHandler(msg);
				if (--pendingCount == 0) {
					ProgressDialogTool.getInstance(LoginAct.this).dismissDialog();
					setResult(1);
					finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login);
		// The handler must exist before this tool is built, since every request reply is delivered
		// to it.
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
		loginUserInfoHandlerTool = new LoginUserInfoHandlerTool(this, mServicesTool);
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");

		((TextView) findViewById(R.id.title)).setText("登录");
		mobileEdit = (EditText) findViewById(R.id.a_login_mobile_edit);
		pwdEdit = (EditText) findViewById(R.id.a_login_pwd_edit);
		regMobileEdit = (EditText) findViewById(R.id.a_login_reg_mobile_edit);
		regCodeEdit = (EditText) findViewById(R.id.a_login_reg_code_edit);
		regPwdEdit = (EditText) findViewById(R.id.a_login_reg_pwd_edit);
		loginLay = findViewById(R.id.a_login_lay);
		regLay = findViewById(R.id.a_login_reg_lay);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.a_login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// Registration is shown in the same activity by swapping the two layouts; onBackPressed
		// reverses this swap.
		findViewById(R.id.a_login_register_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginLay.setVisibility(View.GONE);
				regLay.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.title)).setText("注册");
			}
		});
		findViewById(R.id.a_login_reg_next_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		findViewById(R.id.a_login_qq_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number passed here becomes LoginSource and selects the open id key in the
				// profile callback, so it must match the platform.
				oauthLogin(SHARE_MEDIA.QQ, 1);
			}
		});
		findViewById(R.id.a_login_sina_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oauthLogin(SHARE_MEDIA.SINA, 2);
			}
		});
		findViewById(R.id.a_login_wx_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oauthLogin(SHARE_MEDIA.WEIXIN, 3);
			}
		});
	}

	/**
	 * 账号密码登录
	 */
	private void login() {
		String mobile = mobileEdit.getText().toString().trim();
		// Only the mobile is trimmed; the password is sent exactly as typed, including any leading
		// or trailing spaces.
		String password = pwdEdit.getText().toString();
		if (mobile.length() == 0 || password.length() == 0) {
			ToastShowTool.myToastShort(this, "请输入手机号和密码！");
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		// LoginSource 0 marks password login, set apart from the 1 to 3 used by oauthLogin.
		param.put("LoginSource", "0");
		param.put("mobile", mobile);
		param.put("password", password);
		validate(param);
	}

	private void validate(Map<String, String> param) {
		ProgressDialogTool.getInstance(this).showDialog("登录中...");
		mServicesTool.doPostAndalysisData("/UserInfo/Validate", param, USER_VALIDATE_CODE);
	}

	/**
	 * 第三方授权登录，type：1 QQ，2 新浪，3 微信
	 */
	private void oauthLogin(final SHARE_MEDIA media, final int type) {
		mController.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A null bundle gives a null uid, which is passed on to OAuthCallbackTool.getUser
				// as it is.
				final String uid = value == null ? null : value.getString("uid");
				mController.getPlatformInfo(LoginAct.this, media, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Any status other than 200, or a missing info map, stops here with a
						// toast and no validate request.
						if (status != 200 || info == null) {
							ToastShowTool.myToastShort(LoginAct.this, "获取用户信息失败！");
							return;
						}
						// The profile map is handed over as its toString() text, together with
						// type and the uid from the authorization step.
						User user = OAuthCallbackTool.getUser(info.toString(), type, uid);
						Map<String, String> param = new HashMap<String, String>();
						param.put("LoginSource", type + "");
						if (type == 1) {
							param.put("QqOpenId", user.getQqOpenId());
						} else if (type == 2) {
							param.put("SinaOpenId", user.getSinaOpenId());
						} else {
							param.put("WxOpenId", user.getWxOpenId());
						}
						// 首次授权登录时服务器据此创建用户
						param.put("username", user.getUsername());
						param.put("photo", user.getPhoto());
						param.put("gender", user.getGender());
						validate(param);
					}
				});
			}

			@Override
			public void onError(Exception e, SHARE_MEDIA platform) {
				ToastShowTool.myToastShort(LoginAct.this, "授权失败！");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastShowTool.myToastShort(LoginAct.this, "授权取消！");
			}
		});
	}

	/**
	 * 注册：填写手机号、验证码、密码后进入完善资料
	 */
	private void register() {
		String mobile = regMobileEdit.getText().toString().trim();
		String password = regPwdEdit.getText().toString();
		if (mobile.length() == 0 || password.length() == 0) {
			ToastShowTool.myToastShort(this, "请输入手机号和密码！");
			return;
		}
		// Only mobile and password are checked. The verification code may be empty and is passed
		// on trimmed, and OptimizeUserAct receives all three under these extra keys.
		Intent intent = new Intent(this, OptimizeUserAct.class);
		intent.putExtra("REG_ACCOUNT_KEY", mobile);
		intent.putExtra("REG_VERIFICATION_CODO_KEY", regCodeEdit.getText().toString().trim());
		intent.putExtra("REG_PWD_KEY", password);
		startActivityForResult(intent, REGISTER_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A register result is consumed here and never reaches the SSO handler. Only result 1
		// closes this screen, and the caller then sees result 1 just as after a normal login.
		if (requestCode == REGISTER_CODE) {
			if (resultCode == 1) {
				setResult(1);
				finish();
			}
			return;
		}
		// Other request codes are treated as authorization returns and handed to the matching SSO
		// handler, which completes the doOauthVerify flow. Codes with no handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// While the register form is shown, back returns to the login form instead of leaving the
		// activity.
		if (regLay.getVisibility() == View.VISIBLE) {
			regLay.setVisibility(View.GONE);
			loginLay.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title)).setText("登录");
		} else {
			super.onBackPressed();
		}
	}
}
