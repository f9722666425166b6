/*
 * Completes sign-up by collecting a nickname and introduction for the mobile number and password
 * passed in through the intent, with an optional avatar. Tapping the head image opens
 * GetPictureTool, and the picked path returns through onActivityResult into localImg and a
 * preview. Confirm sends the fields to /UserInfo/Regedit, as a plain post when there is no photo
 * and as an upload with a shrunken PNG otherwise. isRegising blocks a second send until mHandler
 * sees the reply. On success the handler parses the returned User, stores it, sets result 1 and
 * finishes.
 */
package com.zennelio.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.tool.MessageHandlerTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import pri.zxw.library.entity.FileByteEntity;
import pri.zxw.library.entity.User;
import pri.zxw.library.tool.BitmapUtil;
import pri.zxw.library.tool.GetPictureTool;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.ToastShowTool;
import pri.zxw.library.tool.ZoomBitmap;

/*
 * 注册时完善个人资料
 */
@SuppressLint("HandlerLeak")
public class OptimizeUserAct extends MyBaseActivity {
	private EditText nicknameEdit;
	private EditText descEdit;
	private Button confirmBtn;
	private TextView canelBtn;
	private ImageView userHead;
	private TextView titleTv;
	private GetPictureTool getPictureTool;
	private String localImg;
	private LinearLayout headLay;
	private Activity mActivity;
	private ServicesTool mServicesTool;
	/**
	 * Request code shared by both registration routes; the handler clears isRegising only for
	 * replies that carry it.
	 */
	private static final int OPTIMIZE_USER_CODE = 5341;
	private boolean isCheck = false;
	private boolean isRegising=false;//正在注册提交信息

	/**
	 * Account and password come from the previous screen through intent extras read in onCreate.
	 */
	private String accountString;
	private String verificationStr;
	private String pwdStr;

	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				// isshow is set only in the success branch, so any reply whose arg1 is not 1 shows
				// the server's msg (or a default text) as the error toast.
				boolean isshow = false;
				if (msg.arg1 == 1) {
					isshow = true;
					// On success msg.obj is a map whose data entry holds the User as JSON.
					Map<String, String> map = (Map<String, String>) msg.obj;
					Gson gson = new Gson();

					Type type = new TypeToken<User>() {
					}.getType();
					User user = gson.fromJson(map.get("data"), type);
					if (user != null) {
						// Marks the account as a registered one before saving it to shared
						// preferences, then hands result 1 back to the calling screen.
						user.setLoginSource("0");//注册用户的登录来源
						AppApplication.getInstance().saveSharedpreferences(mActivity, user);
						setResult(1);
						finish();
					}
				}else{
					if(isshow==false){
						new MessageHandlerTool().requestResultPrompt(msg, OptimizeUserAct.this, "注册发生异常！");
					}
				}
				ProgressDialogTool.getInstance(OptimizeUserAct.this).dismissDialog();
			} catch (Exception e) {
				ProgressDialogTool.getInstance(OptimizeUserAct.this).dismissDialog();
				e.printStackTrace();
			}
			// Placed after the try-catch so the flag clears even when handling throws, which lets
			// the user submit again.
			if (msg.what == OPTIMIZE_USER_CODE) {
				isRegising = false;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.a_optimize_user);
		// Extras from the registration step; they are later sent as mobile and password.
		accountString = getIntent().getStringExtra("REG_ACCOUNT_KEY");
		verificationStr = getIntent().getStringExtra("REG_VERIFICATION_CODO_KEY");
		pwdStr = getIntent().getStringExtra("REG_PWD_KEY");
		initView();
		initTool();
		initListener();
	}

	private void initTool() {
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, this, mHandler);
		getPictureTool = new GetPictureTool(mActivity);
	}

	private void initView() {
		canelBtn = (TextView) findViewById(R.id.back);
		nicknameEdit = (EditText) findViewById(R.id.a_optimize_nicknaem);
		descEdit = (EditText) findViewById(R.id.a_optimize_user_desc);
		confirmBtn = (Button) findViewById(R.id.a_optimize_confirm);
		userHead = (ImageView) findViewById(R.id.a_optimize_head_img);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("完善资料");
	}

	private void initListener() {
		canelBtn.setOnClickListener(new MOnClickListener());
		// Opens the picture chooser; the chosen path comes back through onActivityResult.
		userHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPictureTool.showPictureList("请选择图片！");
			}
		});

		nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A nickname made only of spaces counts as empty after trim.
				if (nicknameEdit.getText().toString().trim().length() == 0) {
					ToastShowTool.myToastShort(OptimizeUserAct.this, "请输入昵称！");
				} else {
					User user = new User();
					user.setMobile(accountString);
					user.setPassword(pwdStr);
					user.setUsername(nicknameEdit.getText().toString().trim());
					user.setIntroduce(descEdit.getText().toString().trim());
					ProgressDialogTool.getInstance(mActivity).showDialog("正在提交信息...");
					// The flag is set before sending so that repeat taps while a reply is pending
					// send nothing; mHandler clears it.
					if(isRegising==false){
						isRegising=true;
						// A non-empty localImg selects the upload route with the photo; null or
						// empty sends the fields alone.
						if (localImg != null && !localImg.equals("")) {
							user.setPhoto(localImg);
							addUser(user);
						} else {
							submitRegis(user);
						}
					}
				}
			}
		});
	}
	
	private void submitRegis(User user){
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", user.getMobile());
		param.put("password", user.getPassword());
		param.put("username", user.getUsername());
		param.put("introduce", user.getIntroduce());
		// Sends the four fields as a plain post; the reply comes back to mHandler under
		// OPTIMIZE_USER_CODE.
		mServicesTool.doPostAndalysisData("/UserInfo/Regedit",param,OPTIMIZE_USER_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GetPictureTool.GALLERY_CODE || requestCode == GetPictureTool.CAMERA_CODE) {
			// localImg is overwritten on every result for these two codes. If no path comes back, or
			// the picture can't be decoded, it becomes null and a later submit takes the no-photo route.
			localImg = getPictureTool.resultLocalPath(requestCode, resultCode, data);
			if(localImg!=null){
				try {
					// Loads a reduced bitmap for the preview; if this throws IOException, localImg
					// keeps its path and the photo is still sent.
					Bitmap bitmap= BitmapUtil.revitionImageSize(localImg);
					userHead.setImageBitmap(bitmap);
					if (bitmap == null)
						localImg = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private class MOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Leaves without setting a result, so the caller sees no success.
			finish();
		}

	}

	/* 
	 * 带头像图片提交注册信息
	 * @param user
	 */
	public void addUser(User user) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", user.getUsername());
		param.put("introduce", user.getIntroduce());
		param.put("mobile", user.getMobile());
		param.put("password", user.getPassword());
		Map<String,FileByteEntity> files = new HashMap<String,FileByteEntity>();
		// The upload file name is the text after the last slash: "/sdcard/DCIM/a.jpg" gives
		// "a.jpg", and a path with no slash is kept whole because lastIndexOf returns -1.
		String fileName = user.getPhoto().substring(user.getPhoto().lastIndexOf("/") + 1);
		Bitmap bitmap = BitmapFactory.decodeFile(user.getPhoto());
		// Shrinks each side to an eighth with integer division, so 1600x1200 becomes 200x150,
		// which keeps the upload small.
		bitmap = ZoomBitmap.zoomImage(bitmap, bitmap.getWidth() / 8, bitmap.getHeight() / 8);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();     
		// PNG is lossless, so the quality value of 100 does not change the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);       
		byte[] imgByte = baos.toByteArray();
		FileByteEntity paramFilesByte = new FileByteEntity(imgByte, fileName);
		// The image goes in the part named file, sent alongside the same four text fields as the
		// plain route.
		files.put("file", paramFilesByte);
		mServicesTool.addPutUploadFileRequest("/UserInfo/Regedit", null, param, files, "/UserInfo/Regedit", OPTIMIZE_USER_CODE, 1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
	
}
