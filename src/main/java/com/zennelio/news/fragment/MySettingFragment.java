/*
 * Runs the user settings tab: it shows the logged-in user's name and avatar, the app version and
 * the local cache size, and turns each row into a click that opens another screen, clears cached
 * data or asks the server for the latest version. onAttach stores the activity, and onCreateView
 * then wires everything in a fixed order: look up the views, build the image options and
 * ServicesTool, fill in the user, attach listeners, then read the cache size. The isLogined flag
 * is shared by the click handlers, onActivityResult and setUserView, and setUserView re-derives it
 * from AppApplication's login user. Version-check replies come back as Messages to mHandler.
 */
package com.zennelio.news.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.news.AboutAct;
import com.zennelio.news.CollectMainActivity;
import com.zennelio.news.EditUserAct;
import com.zennelio.news.FeedbackAct;
import com.zennelio.news.FindNewsAct;
import com.zennelio.news.LoginAct;
import com.zennelio.news.MyPublishAct;
import com.zennelio.news.MyReviewAct;
import com.zennelio.news.R;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.base.BaseFragment;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.service.UpdateService;
import com.zennelio.news.tool.ImageLoadTool;
import com.zennelio.news.tool.ImageUrlTool;
import com.zennelio.news.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Map;

import pri.zxw.library.entity.User;
import pri.zxw.library.tool.AlertTool;
import pri.zxw.library.tool.DataCleanManager;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;

/**
 * 用户设置中心
 */
public class MySettingFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Root view inflated in onCreateView and handed to initView for the widget lookups.
	 */
	private View mView;
	public static final String TAG = MySettingFragment.class.getSimpleName();
	private ServicesTool mServicesTool;
	/**
	 * Set in onAttach before onCreateView runs; setVersion, initTool and every Intent built here
	 * depend on it, and getCacheSize and setUserView skip their work while it is null.
	 */
	private Activity mActivity;
	/**
	 * Cached login state read by isLoginedM; setUserView, onActivityResult and clearUserView all
	 * write it.
	 */
	private boolean isLogined = false;

	/**
	 * Shared Universal Image Loader instance, used by setHeadImg to load remote avatars with the
	 * options built in initTool.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
	// 缓存大小
	private TextView cacheSizeTv;

	// 控件集合
	// 用户信息
	// 标题栏
	private TextView title;
	private ImageView titleRecentImg;

	private LinearLayout headLay;
	// 用户名
	private TextView userNameTv;
	// 头像
	private CircleImageView userImg;
	// 编辑用户
	private LinearLayout editUserLay;
	// 我的评论
	private LinearLayout myReviewLay;
	// 关于我们
	private LinearLayout aboutLay;
	// 意见反馈
	private LinearLayout feedbackLay;
	// 我的收藏
	private LinearLayout myCollectLay;
	// 更多设置
	private LinearLayout moreSetLay;

    //本地缓存数据
	private LinearLayout cacheLay;
    // 检查版本请求码
    public static final int check_version_code = 6245;
	// 当前版本号
	private int currentVersion;
	private LinearLayout versionLay;
	private TextView versionTv;
	private TextView aboutTv;

    private LinearLayout myPublishLay;
    private TextView myPublishTv;

    //发现新闻
    private LinearLayout findLay;
    private TextView findTv;

	// 用户登录返回码
	public static final int LOGIN_CHECK_CODE = 9441;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult;
     * USER_OPTIMIZE_CODE is matched there but no activity in this class is started with it.
     */
    public static final int USER_EDIT_CODE = 1647;
	public static final int USER_OPTIMIZE_CODE = 5372;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_my, container, false);
		// Seeds the flag early; setUserView below recomputes it from the same login user.
		if (AppApplication.getInstance().getLoginUser() != null) {
			isLogined = true;
		}
		// initView must come before setUserView, addListener and initData, since all three use the
		// widget fields it fills.
		initView(mView);
		// initTool sets the head-image options the avatar in setUserView is shown with.
		initTool();
		setUserView();
		addListener();
		initData();
		return mView;
	}

	private void initView(View view) {
		// 缓存
        cacheLay  = (LinearLayout) view
                .findViewById(R.id.f_my_cache_layout);
		// 设置title和回复按钮
		title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.my_setting_login_title);
		title.setVisibility(View.VISIBLE);

		titleRecentImg = (ImageView) view.findViewById(R.id.title_recent);
		titleRecentImg.setVisibility(View.GONE);
		headLay = (LinearLayout) view.findViewById(R.id.f_my_head_lay);
		userNameTv = (TextView) view.findViewById(R.id.f_my_user_name);
		userImg = (CircleImageView) view.findViewById(R.id.f_my_user_head_img);
		editUserLay = (LinearLayout) view.findViewById(R.id.f_my_edit_user_lay);
		myReviewLay = (LinearLayout) view.findViewById(R.id.f_my_review_lay);
		feedbackLay = (LinearLayout) view.findViewById(R.id.f_my_feedback_lay);
		aboutLay = (LinearLayout) view.findViewById(R.id.f_my_about_lay);
		myCollectLay = (LinearLayout) view.findViewById(R.id.f_my_collect_lay);
		moreSetLay = (LinearLayout) view.findViewById(R.id.f_my_more_set_lay);
        myPublishLay = (LinearLayout) view.findViewById(R.id.f_my_publish_lay);
        findLay = (LinearLayout) view.findViewById(R.id.f_my_find_lay);
		// 版本
		cacheSizeTv = (TextView) view.findViewById(R.id.f_my_cache_tv);
		versionLay = (LinearLayout) view.findViewById(R.id.f_my_version_lay);
		versionTv = (TextView) view.findViewById(R.id.f_my_version_tv);
		aboutTv = (TextView) view.findViewById(R.id.f_my_about_tv);
		// Called last because it writes to versionTv, which is looked up just above.
		setVersion();
	}

	/**
	 * 设置当前版本
	 */
	private void setVersion() {
        PackageInfo info = null;
        PackageManager manager = mActivity.getPackageManager();
        try {
            // Flags 0 ask for basic info about this app's own package; only versionCode and
            // versionName are read afterwards.
            info = manager.getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // currentVersion is the number mHandler compares against the server's reply, while the
        // label shows the readable name, e.g. the current-version string, a space, then "1.2".
        currentVersion = info.versionCode;
		String verStr = getResources().getString(R.string.my_setting_cur_ver);
		versionTv.setText(verStr + " " + info.versionName);
	}

	/**
	 * 初始化工具类
	 */
	private void initTool() {
		// The returned options replace the field; setHeadImg passes them to displayImage.
		options = ImageLoadTool.userHeadImgOptionsInit(options);
		// mHandler is passed in so that request results arrive as Messages in handleMessage below.
		mServicesTool = new ServicesTool(UrlConstant.APIUrl, mActivity,
				mHandler);
	}

    /**
     * 初始化数据
     */
    private void initData() {
        getCacheSize();
    }

    // 获取缓存大小
    public void getCacheSize() {
        try {
            if(mActivity!=null) {
                String cacheSize = DataCleanManager.getTotalCacheSize(mActivity);
                cacheSizeTv.setText(cacheSize);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * 添加监听
	 */
	private void addListener() {
		cacheLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                AlertTool alertTool = new AlertTool(mActivity);
                // The clearing is done inside the callback given to AlertTool, not directly in the
                // click.
                alertTool.yesOrNo("您确认要清除程序数据吗？清除后会对使用造成一些不便！",new AlertTool.AlertToolCallBack(){
                    @Override
                    public void complete(){
                        // Besides the app's own data, the image cache directory "dxzx" is passed
                        // to cleanApplicationData, and getCacheSize then refreshes the label with
                        // the new total.
                        File cacheDir= StorageUtils.getOwnCacheDirectory(mActivity, "dxzx");
                        DataCleanManager.cleanApplicationData(mActivity, cacheDir.getPath());
                        getCacheSize();
                    }
                });
			}
		});

		// The avatar header and the edit row both lead to gotoUpdateUser, so both share its login
		// check.
		headLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoUpdateUser();
			}
		});

		editUserLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoUpdateUser();
			}
		});

        myReviewLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// When not logged in, isLoginedM opens the login screen and returns false, so the
				// user has to tap the row again after logging in.
				if(isLoginedM()){
					startActivity(new Intent(mActivity, MyReviewAct.class));
				}
            }
        });

        myCollectLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if(isLoginedM()){
					startActivity(new Intent(mActivity, CollectMainActivity.class));
				}
            }
        });

        versionLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GET on "/Version/Android" relative to UrlConstant.APIUrl with no parameters; the
                // reply is handled in mHandler under check_version_code.
                mServicesTool.doGetAndalysisData("/Version/Android", null, check_version_code);
            }
        });

        // About, feedback and find-news open without any login check.
        aboutLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, AboutAct.class));
			}
		});
        feedbackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, FeedbackAct.class));
            }
        });

        myPublishLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if(isLoginedM()){
					startActivity(new Intent(mActivity, MyPublishAct.class));
				}
            }
        });

        //发现新闻
        findLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FindNewsAct.class);
                startActivity(intent);
            }
        });
	}

	/**
	 * 跳入编辑用户信息页面
	 */
    private void gotoUpdateUser(){
        if(isLoginedM()){
            Intent intent = new Intent(mActivity, EditUserAct.class);
            // Started for a result so that a logout or a profile change made there is reflected
            // when onActivityResult sees USER_EDIT_CODE.
            startActivityForResult(intent, USER_EDIT_CODE);
        }
    }

	/**
	 * 验证是否登录
	 */
	private boolean isLoginedM(){
		// A login made elsewhere while this tab stayed shown counts too.
		setUserView();
		if (!isLogined) {
			Intent intent = new Intent(mActivity, LoginAct.class);
			// The login result comes back under LOGIN_CHECK_CODE; the false returned below stops
			// the caller from opening its screen meanwhile.
			startActivityForResult(intent, LOGIN_CHECK_CODE);
        }
		return isLogined;
	}

	private void getData() {
	}

	@Override
	public String getFragmentName() {
		// Name reported to BaseFragment, the simple class name "MySettingFragment".
		return TAG;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void doResult(String result) {
		if (result != null && result.equals("")) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes handled here: 10 or 1 from login both mean logged in. LOGOUT_CODE from the
		// edit screen clears the shown user, and 1 from it refreshes the view. Any other pair is
		// ignored.
		if (requestCode == USER_OPTIMIZE_CODE && resultCode == 1) {
			// This branch only re-reads the login user; setUserView sets isLogined itself.
			setUserView();
			
		} else if (requestCode == LOGIN_CHECK_CODE && resultCode == 10) {
			// setUserView overwrites this flag from AppApplication's login user while the fragment
			// is attached, so the true set here only lasts if that user exists.
			isLogined = true;
			setUserView();

        } else if (requestCode == LOGIN_CHECK_CODE && resultCode == 1) {
            isLogined = true;
            setUserView();

		} else if (requestCode == USER_EDIT_CODE && resultCode == EditUserAct.LOGOUT_CODE) {
            // Resets the title, name and avatar to the logged-out state and clears the flag.
            clearUserView();

        } else if (requestCode == USER_EDIT_CODE && resultCode == 1) {
			isLogined = true;
			setUserView();
		}
	}

	/**
	 * 设置用户信息
	 */
	public void setUserView() {
		// When not attached, nothing changes, and isLogined keeps its previous value.
		if (mActivity != null) {
			User user = AppApplication.getInstance().getLoginUser();
			if (user != null) {
                isLogined = true;
				// 设置昵称
				String name = user.getUsername();
				// 用户名为空则取手机号码
                if (name == null || name.trim().equals("")) {
                    // For example, a username of "  " trims to empty, so the mobile number is
                    // shown instead.
                    name = user.getMobile();
                }
                userNameTv.setText(name);
				// 设置性别
				String gender = user.getGender();
                if (gender != null && gender.trim().equals("")) {
                    //TODO 性别设定
                }
				// 设置头像
				setHeadImg();

			} else {
				// Only the flag is cleared here; the shown name and avatar are reset by
				// clearUserView.
				isLogined = false;
			}
		}
	}

	/**
	 * 设置头像
	 */
	private void setHeadImg() {
		// A local bitmap, when the user object holds one, is shown first. Otherwise ImageUrlTool
		// turns the photo and gender into a URL: an empty result shows the bundled placeholder,
		// and any other result is loaded asynchronously. Any exception is logged and the current
		// image stays.
		try {
			Bitmap localBitmap = AppApplication.getInstance().getLoginUser().getLocalHeadImgBitmap();
			if (localBitmap != null) {
				userImg.setImageBitmap(localBitmap);
			} else {
				// 设置头像
				String imgUrl = AppApplication.getInstance().getLoginUser().getPhoto();
                imgUrl = ImageUrlTool.getHeadUrl(imgUrl, AppApplication.getInstance().getLoginUser().getGender());
                if (imgUrl.equals("")) {
                    userImg.setImageResource(R.drawable.not_headimg);

                } else {
                    imageLoader.displayImage(imgUrl, userImg, options);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除用户登陆信息
	 */
	private void clearUserView(){
		title.setText(R.string.my_setting_login_title);
		userNameTv.setText(R.string.my_setting_login_alert_str);
        // Same placeholder setHeadImg uses when no avatar URL can be built.
        userImg.setImageResource(R.drawable.not_headimg);
		isLogined = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the check_version_code reply with arg1 == 1 shows a dialog; any other message just
	 * closes the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case check_version_code:
					if (msg.arg1 == 1) {
						@SuppressWarnings("unchecked")
						Map<String, Object> maps = (Map<String, Object>) msg.obj;
						// The reply map's "data" entry is parsed as a version number. For example,
						// "12" against currentVersion 11 offers the update, while "11" or lower
						// shows the up-to-date notice. A non-numeric value throws, and the catch
						// below closes the progress dialog without showing any dialog.
						int appNo = Integer.parseInt((String) maps.get("data"));
						if (appNo > currentVersion) {
							// 发现新版本更新提示！
							AlertDialog.Builder alert = new AlertDialog.Builder(
									mActivity);
							alert.setTitle("软件升级")
									.setMessage("发现新版本,建议立即更新使用.")
									.setPositiveButton(
											"更新",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent updateIntent = new Intent(
															mActivity,
															UpdateService.class);
													// UpdateService receives the app name's resource id
													// as "titleId", and the same Intent is kept by
													// AppApplication through saveUpdateService.
													updateIntent.putExtra(
															"titleId",
															R.string.app_name);
													mActivity
															.startService(updateIntent);
                                                    AppApplication.getInstance().saveUpdateService(updateIntent);
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
							alert.create().show();
						} else {
							// 已是最新版本！
							AlertDialog.Builder alert = new AlertDialog.Builder(
									mActivity);
							alert.setTitle("提示")
									.setMessage("当前版本已是最新！")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
							alert.create().show();
						}
					}
					break;
				default:
					break;
				}
                // Dismissed after every message and again in the catch, so the progress dialog
                // does not stay up after a failed parse.
                ProgressDialogTool.getInstance(mActivity).dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
                ProgressDialogTool.getInstance(mActivity).dismissDialog();
			}
		}
	};

	@Override
	public boolean getIsSpecial() {
		return true;
	}
}
