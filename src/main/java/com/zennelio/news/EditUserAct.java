/*
 * Shows the logged-in user's avatar, nickname and gender, taken from AppApplication's login user,
 * and lets the user change each one or log out. An avatar pick comes back through onActivityResult
 * and is uploaded by UploadImageTask. Nickname and gender edits go through submitUpdate to
 * /UserInfo/Edit, and mHandler copies the reply into the login user before the labels are
 * refreshed. isUpdated records any successful change so that leaving returns result 1, while
 * logout clears stored data and returns LOGOUT_CODE. The fields genderCheck, nickname and
 * newNickname carry pending values between each dialog and its button handlers.
 */
package com.zennelio.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.async.UploadImageTask;
import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.tool.ImageUrlTool;
import com.zennelio.news.tool.MessageHandlerTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import pri.zxw.library.entity.User;
import pri.zxw.library.listener.TxtLengthRestrictTool;
import pri.zxw.library.tool.AlertTool;
import pri.zxw.library.tool.BitmapUtil;
import pri.zxw.library.tool.GetPictureTool;
import pri.zxw.library.tool.JsonParse;
import pri.zxw.library.tool.MyAlertDialog;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.StatisticalCharsTool;

/**
 * 信息修改
 */
public class EditUserAct extends MyBaseActivity
{
	private Activity mActivity;
	private ServicesTool mServicesTool;
	// 取消按钮
	private TextView canelBtn;
	private TextView titleTv;
	// 退出登陆
	private Button logoutBtn;
	// 用户头像
	private ImageView userHead;
	// 头像按钮
	private LinearLayout headLay;
	// 昵称
	private TextView nicknameTv;
	// 昵称按钮
	private LinearLayout nicknameLay;
	// 性别
	private TextView genderTv;
	// 性别按钮
	private LinearLayout genderLay;
	// 修改密码
	private LinearLayout passwordLay;

	// 头像请求接口
	public final static int HEAD_IMG_CODE = 5631;

	// 昵称请求接口
	public final static int NICKNAME_CODE = 5491;
	// 退出请求接口
	public final static int LOGOUT_CODE = 5436;
	// 性别请求接口
	public final static int GENDER_CODE = 2631;
	private final static int OPTIMIZE_USER_CODE = 5341;
	// 用户信息更新成功
	private Boolean isUpdated = false;
	// 头像处理工具类
	private GetPictureTool getPictureTool;
	// 性别
	private String genderCheck = "0";
	// 头像位图
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.a_edit_user);
		// initView must run before initTool, because setHeadImg and setUserInfo inside initTool
		// write into the views that initView looks up.
		initView();
		initTool();
		initListener();
	}

	private void initTool()
	{
		// 初始化,保存工具
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
		getPictureTool = new GetPictureTool(mActivity);
		setHeadImg();
		setUserInfo();
	}

	/**
	 * 设置用户信息
	 */
	private void setUserInfo()
	{
		User user = AppApplication.getInstance().getLoginUser();

		// 昵称
		String nick = user.getUsername();
		// A null or blank username falls back to the mobile number, so the label is never left
		// empty just because no nickname was set.
		if (nick == null || nick.trim().length() == 0)
			nick = user.getMobile();
		nicknameTv.setText(nick);

		// 性别
		if (user.getGender().equals("0"))
		{
			// Gender codes "0", "1" and "2" map to secret, male and female. genderCheck is reset
			// here too, so the gender dialog reopens on the saved value after each refresh. Any
			// other code leaves both the label and genderCheck as they were.
			genderTv.setText("保密");
			genderCheck = "0";
		} else if (user.getGender().equals("1"))
		{
			genderTv.setText("男");
			genderCheck = "1";
		} else if (user.getGender().equals("2"))
		{
			genderTv.setText("女");
			genderCheck = "2";
		}
	}

	/**
	 * 设置头像
	 */
	@SuppressWarnings("deprecation")
	private void setHeadImg()
	{
		// 先从本地加载图片
		Bitmap localBitmap = AppApplication.getInstance().getLoginUser().getLocalHeadImgBitmap();
		// A local bitmap, which is stored after a successful upload, takes priority over the
		// network photo, so a new avatar shows at once without a download.
		if (localBitmap != null)
		{
			userHead.setImageBitmap(localBitmap);
		} else
		{
			// 本地没有则从网络地址加载头像
			String imgUrl = AppApplication.getInstance().getLoginUser().getPhoto();
			imgUrl = ImageUrlTool.getHeadUrl(imgUrl, AppApplication.getInstance().getLoginUser().getGender());
			// ImageUrlTool builds the address from the stored photo and the gender. An empty
			// result means there is nothing to load, so the placeholder is shown directly.
			if (imgUrl.equals(""))
			{
				userHead.setImageResource(R.drawable.not_headimg);
			} else
			{

				ImageLoader imageLoader = ImageLoader.getInstance();
				// The same placeholder covers loading, an empty URI and a failed load, so the
				// avatar view is never left blank.
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.not_headimg).showImageForEmptyUri(R.drawable.not_headimg).showImageOnFail(R.drawable.not_headimg).resetViewBeforeLoading(false).considerExifParams(false).build();
				imageLoader.displayImage(imgUrl, userHead, options);
			}
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		canelBtn = (TextView) findViewById(R.id.back);
		headLay = (LinearLayout) findViewById(R.id.a_edit_user_head_lay);
		nicknameLay = (LinearLayout) findViewById(R.id.a_edit_user_nickname_lay);
		genderLay = (LinearLayout) findViewById(R.id.a_edit_user_gender_lay);
		passwordLay = (LinearLayout) findViewById(R.id.a_edit_user_update_pwd_lay);
		logoutBtn = (Button) findViewById(R.id.a_edit_logout_btn);
		userHead = (ImageView) findViewById(R.id.a_edit_head_img);
		nicknameTv = (TextView) findViewById(R.id.a_edit_user_nickname_tv);
		genderTv = (TextView) findViewById(R.id.a_edit_user_gender_tv);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("修改信息");

		// 判断如果是第三方登陆，不是自己注册，隐藏修改密码项
		String oauthType = AppApplication.getInstance().getLoginUser().getLoginSource();
		// A login source of null or "0" shows the change-password row. Any other source hides it.
		if (oauthType != null && !oauthType.equals("0"))
		{
			passwordLay.setVisibility(View.GONE);
		} else
		{
			passwordLay.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 初始化监听
	 */
	private void initListener()
	{
		// 回退按钮
		canelBtn.setOnClickListener(new MOnClickListener());

		// 退出登陆
		logoutBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				AlertTool alertTool = new AlertTool(mActivity);
				alertTool.yesOrNo("您确认要退出吗？", new AlertTool.AlertToolCallBack()
				{
					@Override
					public void complete()
					{
						// Logout clears stored preferences and history, then returns LOGOUT_CODE
						// and finishes directly, bypassing the isUpdated check in onBackPressed.
						AppApplication.getInstance().deleteSharedpreferences(mActivity);
						AppApplication.clearHistory();
						setResult(LOGOUT_CODE);
						finish();
					}
				});
			}
		});

		// 点击头像按钮
		headLay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// The chosen picture comes back through onActivityResult, where it is uploaded.
				getPictureTool.showPictureList("请选择图片！");
			}
		});
		// 修改昵称
		nicknameLay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				updateNict();
			}
		});
		// 修改性别
		genderLay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				updateSex();
			}
		});

		// 修改密码
		passwordLay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(mActivity, UpdatePwdAct.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A null path means no picture was picked, and no upload starts.
		String localImg = getPictureTool.resultLocalPath(requestCode, resultCode, data);
		if (localImg != null)
		{
			// The upload sends GetPictureTool.previewImgPath with the user id, not localImg.
			ProgressDialogTool.getInstance(mActivity).showDialog("正在修改头像...");
			// 上传图片
			UploadImageTask uploadImageTask = new UploadImageTask(GetPictureTool.previewImgPath, AppApplication.getInstance().getLoginUser().getId(), new UploadImageTask.UploadImageTaskCallBack()
			{
				@Override
				public void complete(String result)
				{
					try
					{
						Map<String, String> map = JsonParse.parseReturnValue(result);

						// Only code "0" counts as success. The returned photo URL and a resized
						// bitmap of the uploaded file are then stored on the login user, so
						// setHeadImg shows the local bitmap. Any other code leaves the avatar
						// unchanged without a message. An exception, for example when the reply
						// has no code key, shows a failure toast.
						if (map.get("code").equals("0"))
						{
							// 解析返回的用户数据
							Gson gson = new Gson();
							Type type = new TypeToken<User>()
							{
							}.getType();
							User user = gson.fromJson(map.get("data"), type);
							// 添加数据
							AppApplication.getInstance().getLoginUser().setPhoto(user.getPhoto());
							Bitmap bitmap = BitmapUtil.revitionImageSize(GetPictureTool.previewImgPath);
							AppApplication.getInstance().getLoginUser().setLocalHeadImgBitmap(bitmap);
							isUpdated = true;
							// 加载到用户头像
							setHeadImg();
						}

					} catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(mActivity, "修改头像失败！", Toast.LENGTH_SHORT).show();
					}
					// This sits outside the try, so the dialog is dismissed on success, on a
					// non-zero code and on failure alike.
					ProgressDialogTool.getInstance(mActivity).dismissDialog();
				}
			});
			uploadImageTask.execute("");
		}
	}

	/**
	 * nickname holds the value put in the edit box when the dialog opened, using the mobile
	 * fallback, and confirm compares against it. newNickname holds the trimmed text from confirm.
	 */
	private String nickname;
	private String newNickname;

	/**
	 * 更新昵称
	 */
	private void updateNict()
	{
		// 构建Dialog
		final MyAlertDialog.MyBuilder dialog = new MyAlertDialog.MyBuilder(mActivity);
		dialog.setTitle("编辑昵称");
		// 不自动取消
		dialog.setAutoDismiss(false, true);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog_view = inflater.inflate(R.layout.tool_alert_edit_text, null);
		dialog.setContentView(dialog_view);

		nickEdit = (EditText) dialog_view.findViewById(R.id.nickname_edit_aty_editor);
		nickname = AppApplication.getInstance().getLoginUser().getUsername();

		if (nickname == null || nickname.trim().equals(""))
		{
			nickname = AppApplication.getInstance().getLoginUser().getMobile();
		}
		nickEdit.setText(nickname);
		// The input is capped at 20 as it is typed, and isNickNameNull checks the length again
		// before submitting.
		nickEdit.addTextChangedListener(new TxtLengthRestrictTool(nickEdit, 20));
		nickEdit.setSelection(nickEdit.getText().length());

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Unchanged text just closes the dialog. Changed text is submitted, and the dialog
				// closed, only when isNickNameNull passes, so an empty or too long name keeps the
				// dialog open with a toast.
				newNickname = nickEdit.getText().toString().trim();

				// 判断昵称是否更改
				if (!nickname.equals(newNickname))
				{
					// 判断是否为空
					if (!isNickNameNull())
					{
						submitUpdate(1, newNickname);
						dialog.dismiss();
					}
				} else
				{
					dialog.dismiss();
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	/**
	 * 提交修改信息
	 * 
	 * @param type
	 */
	private void submitUpdate(int type, String content)
	{
		// For example, type 1 with "Sam" sends id, username=Sam and the saved gender, while type 2
		// with "2" sends id and gender=2 with no username.
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", AppApplication.getInstance().getLoginUser().getId());
		// A gender edit sends the confirmed choice; a nickname edit resends the saved gender, not a
		// choice left unconfirmed in the gender dialog. Both edits reply under NICKNAME_CODE.
		if (type == 1)
		{
			param.put("username", content);
		}
		param.put("gender", type == 2 ? content : AppApplication.getInstance().getLoginUser().getGender());
		ProgressDialogTool.getInstance(mActivity).showDialog("正在修改用户信息。。。");
		mServicesTool.doPostAndalysisData("/UserInfo/Edit", param, NICKNAME_CODE);
	}

	/**
	 * 修改性别
	 */
	private void updateSex()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setTitle("请选择性别！");
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog_view = inflater.inflate(R.layout.radio_man_or_woman, null);
		dialog.setView(dialog_view);

		// genderCheck changes as soon as a radio button is checked, before either dialog button is
		// pressed.
		RadioGroup sex_pick_group = (RadioGroup) dialog_view.findViewById(R.id.sex_pick_group);
		// 选择修改界面
		sex_pick_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup parent, int checkedId)
			{
				if (checkedId == R.id.sex_pick_from_secrecy)
				{
					genderCheck = "0";
				} else if (checkedId == R.id.sex_pick_from_man)
				{
					genderCheck = "1";
				} else if (checkedId == R.id.sex_pick_from_woman)
				{
					genderCheck = "2";
				}
			}
		});

		// The labels are swapped against the builder roles. The positive button says cancel and
		// does nothing, and the negative button says confirm.
		dialog.setPositiveButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
		});
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				// A confirmation prompt appears only when the choice differs from the saved
				// gender. In its text "0" reads secret, "1" male and anything else female, and the
				// difference is checked again when the prompt is accepted.
				if (!AppApplication.getInstance().getLoginUser().getGender().equals(genderCheck))
				{
					AlertTool alert = new AlertTool(mActivity);
					alert.yesOrNo("您确认要把性别改成" + (genderCheck.equals("0") ? "保密" : genderCheck.equals("1") ? "男" : "女") + "吗？", new AlertTool.AlertToolCallBack()
					{
						@Override
						public void complete()
						{
							if (!genderCheck.equals(AppApplication.getInstance().getLoginUser().getGender()))
								submitUpdate(2, genderCheck);
						}
					});
				}
			}
		});

		// 选中
		RadioButton sex_radio;
		// This runs after the listener is attached, so checking a button here fires the listener,
		// which writes the same value back into genderCheck.
		if (genderCheck.equals("0"))
		{
			sex_radio = (RadioButton) dialog_view.findViewById(R.id.sex_pick_from_secrecy);
			sex_radio.setChecked(true);
		} else if (genderCheck.equals("1"))
		{
			sex_radio = (RadioButton) dialog_view.findViewById(R.id.sex_pick_from_man);
			sex_radio.setChecked(true);
		} else if (genderCheck.equals("2"))
		{
			sex_radio = (RadioButton) dialog_view.findViewById(R.id.sex_pick_from_woman);
			sex_radio.setChecked(true);
		}

		dialog.create().show();
	}

	/**
	 * 检查昵称是否为空
	 * 
	 * @return
	 */
	private boolean isNickNameNull()
	{
		// 判断是否为空
		if (newNickname.equals(""))
		{
			// Returns true, after a toast, when the name is empty or
			// StatisticalCharsTool.getSemiangleCount gives more than 20. False means the name may
			// be submitted.
			Toast.makeText(mActivity, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return true;
		}
		// 判断长度
		else if (StatisticalCharsTool.getSemiangleCount(newNickname) > 20)
		{
			Toast.makeText(mActivity, "您输入昵称太长，请重新输入!", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	// 昵称
	private EditText nickEdit;

	// 消息处理机制
	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			try
			{
				MessageHandlerTool mht;
				Type type = null;
				Object obj = null;
				switch (msg.what)
				{
				// 用户信息更新成功
				case EditUserAct.NICKNAME_CODE:
					// The reply is turned into a User by MessageHandlerTool, and null means there
					// is nothing to apply. Only a non-empty username or gender is copied, so a
					// reply for one field does not blank the other.
					type = new TypeToken<User>()
					{
					}.getType();
					mht = new MessageHandlerTool();
					obj = mht.handler(msg, type);
					if (obj != null)
					{
						User user = (User) obj;
						if ((user.getUsername() != null) && (user.getUsername().length() > 0))
						{
							AppApplication.getInstance().getLoginUser().setUsername(user.getUsername());
						}
						if ((user.getGender() != null) && (user.getGender().length() > 0))
						{
							AppApplication.getInstance().getLoginUser().setGender(user.getGender());
						}

						setUserInfo();
						isUpdated = true;
					}
					break;
				}
				// The progress dialog is dismissed for every message, whatever its what value.
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			} catch (Exception e)
			{
				e.printStackTrace();
				ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		};
	};

	/**
	 * 内部点击监听类
	 */
	private class MOnClickListener implements View.OnClickListener
	{
		public void onClick(View arg0)
		{
			// The back text goes through onBackPressed so that a successful update is still
			// reported to the caller.
			onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed()
	{
		if (isUpdated)
		{
			// Result 1 tells the caller the user data changed. Without an update, the default back
			// handling finishes the activity without setting a result here.
			setResult(1);
			finish();
		} else
		{
			super.onBackPressed();
		}
	}
}
