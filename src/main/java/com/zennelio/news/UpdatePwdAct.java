/*
 * Lets a logged-in user change their password. onCreate first checks that the application has a
 * login user id. It then builds the views, a ServicesTool bound to mHandler and the click
 * listeners, in that order, since the listeners use both. The submit button checks the three
 * fields and posts them to /UserInfo/EditPassword. The reply comes back through mHandler, which on
 * success stores the returned value as the saved password and in the login user, sets result 1 and
 * closes the screen. The progress dialog shown on submit is dismissed by the handler on every
 * path.
 */
package com.zennelio.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.base.MyBaseActivity;
import com.zennelio.news.constant.UrlConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import pri.zxw.library.entity.User;
import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.SharedpreferencesTool;
import pri.zxw.library.tool.ToastShowTool;

public class UpdatePwdAct extends MyBaseActivity {

    private ServicesTool mServicesTool;
    /**
     * Request code sent with the post. mHandler never reads msg.what, so any message it receives
     * is treated as the reply to this request.
     */
    private static final int UPDATE_PWD_CODE = 5341;
    private TextView canelBtn, titleTv;
    private Button nextBtn;
    private EditText pwdOld;
    private String idStr;
    private EditText pwd1Edit;
    private EditText pwd2Edit;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_pwd);
        idStr = AppApplication.getInstance().getLoginUser().getId();

        // A null or blank id means no usable account. A toast is shown and the screen closes
        // before any view or listener is set up, so the fields below stay uninitialised on that
        // path.
        if (idStr == null || idStr.trim().length() == 0) {
            ToastShowTool.myToastShort(UpdatePwdAct.this, "您的账号异常！");
            finish();
        } else {
            initView();
            initTool();
            initListener();
        }
    }

    private void initTool() {
        // mHandler is passed in so that replies to requests made through this tool reach
        // handleMessage.
        mServicesTool = new ServicesTool(UrlConstant.APIUrl, UpdatePwdAct.this,
                                         mHandler);

    }

    private void initView() {
        canelBtn = (TextView) findViewById(R.id.back);
        pwdOld = (EditText) findViewById(R.id.a_update_pwd_old);
        pwd1Edit = (EditText) findViewById(R.id.a_update_pwd1_edit);
        pwd2Edit = (EditText) findViewById(R.id.a_update_pwd2_edit);
        nextBtn = (Button) findViewById(R.id.a_update_btn);

        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("修改密码");
    }

    private void initListener() {
        canelBtn.setOnClickListener(new MOnClickListener());
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id sent to the server is read again here from the login user, not taken from
                // idStr.
                User user = AppApplication.getInstance().getLoginUser();
                // Checks run in order and stop at the first failure. The old and new passwords
                // must be non-blank after trimming, while the confirmation must equal the new
                // password exactly, untrimmed; for example new "abc " with confirm "abc" is
                // rejected.
                if (pwdOld.getText().toString().trim().length() == 0) {
                    ToastShowTool.myToastShort(UpdatePwdAct.this, "请输入原始密码！");
                } else if (pwd1Edit.getText().toString().trim().length() == 0) {
                    ToastShowTool.myToastShort(UpdatePwdAct.this, "请输入新密码！");
                } else if (!pwd2Edit.getText().toString().equals(pwd1Edit.getText().
                        toString())) {
                    ToastShowTool.myToastShort(UpdatePwdAct.this, "两次输入的密码不一致！");
                } else {
                    ProgressDialogTool.getInstance(UpdatePwdAct.this).showDialog("提交中...");
                    // The values sent are untrimmed, so leading or trailing spaces become part of
                    // the password.
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("userId", user.getId());
                    param.put("password", pwdOld.getText().toString());
                    param.put("newPassword", pwd1Edit.getText().toString());
                    param.put("confirm", pwd2Edit.getText().toString());
                    // The reply is handled later in mHandler, which is also what dismisses the
                    // dialog shown above.
                    mServicesTool.doPostAndalysisData("/UserInfo/EditPassword", param, UPDATE_PWD_CODE,
                                                      "EditPassword");
                }
            }
        });
    }

    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                // arg1 of 1 marks success, and the reply's "data" field is taken as the password
                // value to save locally.
                if (msg.arg1 == 1) {
                    Map<String, String> info = (Map<String, String>) msg.obj;
                    String pwd = info.get("data");
                    // A success reply with no "data" saves nothing and leaves the screen open;
                    // only the dialog is dismissed.
                    if (pwd != null) {
                        ToastShowTool.myToastShort(UpdatePwdAct.this, "修改密码成功！");
                        SharedpreferencesTool.addDataToPreferences(UpdatePwdAct.this,
                                                                   "userConfig", "userConfig_PASSWORD",
                                                                   pwd);
                        AppApplication.getInstance()
                                .getLoginUser()
                                .setPassword(pwd);
                        // Result code 1 lets the calling activity know the password changed.
                        UpdatePwdAct.this.setResult(1);
                        UpdatePwdAct.this.finish();
                    }
                } else {
                    // On failure the server's "msg" text is shown when it is non-empty, otherwise
                    // a generic error toast.
                    String errorMsg = ((Map<String, String>) msg.obj).get("msg");
                    if (errorMsg != null && errorMsg.length() > 0) {
                        ToastShowTool.myToastShort(UpdatePwdAct.this, errorMsg);
                    } else {
                        ToastShowTool.myToastShort(UpdatePwdAct.this, "修改密码发生异常！");
                    }
                }
                ProgressDialogTool.getInstance(UpdatePwdAct.this).dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a failed cast of msg.obj, still dismisses the dialog so
                // the screen is not left blocked.
                ProgressDialogTool.getInstance(UpdatePwdAct.this).dismissDialog();
            }
        }
    };

    private class MOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the back view uses this listener, and every id finishes the activity.
            switch (v.getId()) {
                default:
                    UpdatePwdAct.this.finish();
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below; the two calls bracket the time this screen is
        // in the foreground.
        MobclickAgent.onPause(UpdatePwdAct.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(UpdatePwdAct.this);

    }
}
