/*
 * Splash screen that starts background loading before the main activity opens. onCreate creates
 * one ServicesTool bound to mHandler and a LoginUserInfoHandlerTool that shares it. initData then
 * requests the found-article list and, unless this is the first launch, also requests the channel
 * categories and a login check, loads the cached history string and runs a two-second fade-in
 * whose end opens MainNew2Activity. All replies arrive in mHandler, which dispatches on msg.what.
 * Found articles go into AppApplication.cominfos, category replies reset the stored default
 * channels through ChannelManage, and login and other codes go to LoginUserInfoHandlerTool.
 */
package com.zennelio.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zennelio.news.app.AppApplication;
import com.zennelio.news.base.BaseActivity;
import com.zennelio.news.bean.ChannelItem;
import com.zennelio.news.bean.ChannelManage;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.dao.NewsHistoryDao;
import com.zennelio.news.entity.ComInfo;
import com.zennelio.news.entity.NewsHistoryInfo;
import com.zennelio.news.fragment.FindFragment;
import com.zennelio.news.tool.LoginUserInfoHandlerTool;
import com.zennelio.news.tool.MessageHandlerTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.SharedpreferencesTool;

public class Welcome extends BaseActivity {

    View view;
    private LoginUserInfoHandlerTool loginUserInfoHandlerTool;
    private ServicesTool mServicesTool;
    public static final int USER_VALIDATE_CODE = 7345;
    private AlphaAnimation start_anima;
    /**
     * Request codes that mHandler switches on to tell the two category replies apart; they must
     * stay distinct from every other code in that switch.
     */
    public static final int GET_DEF_CATEGORY_CODE = 9836;
    private final int GET_ALL_CATEGORY_CODE = 9835;
    private ChannelManage mChannelManage;
    /**
     * userChannelList receives the server's full list, and channelDefList holds the locally stored
     * channels that are filtered against it.
     */
    private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
    private ArrayList<ChannelItem> channelDefList = new ArrayList<ChannelItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.welcome, null);
        setContentView(view);
        mServicesTool = new ServicesTool(UrlConstant.APIUrl, this,
                mHandler);
        loginUserInfoHandlerTool = new LoginUserInfoHandlerTool(this,
                mServicesTool);
        initView();
        initData();
    }

    private void initData() {
        // Sent on every launch, including the first, so AppApplication.cominfos can be filled
        // before the main screen opens.
        mServicesTool.doGetAndalysisData("/Article/Found", null,
                FindFragment.GET_FIND_DATA_CODE);

        // firstStartApp has a side effect. On first launch it records the flag and starts
        // FirstStartAct, and this whole block is skipped, so no animation runs and redirectTo is
        // not called from here.
        if (!firstStartApp()) {
            // 初始化栏目组
            mChannelManage = ChannelManage.getManage(AppApplication
                    .getInstance().getSQLHelper());
            // mChannelManage and channelDefList are set before either category request is sent,
            // because the handler cases for both replies use them.
            channelDefList = (ArrayList<ChannelItem>) mChannelManage
                    .getUserChannel();
            // If channels are already stored, the full server list is fetched to prune them;
            // otherwise the server's initial set is fetched to seed them.
            if (channelDefList != null && channelDefList.size() > 0) {
                mServicesTool.doGetAndalysisData(
                        "/Category/GetAllList", null, GET_ALL_CATEGORY_CODE, true);
            } else {
                mServicesTool.doGetAndalysisData(
                        "/Category/GetInitType", null, GET_DEF_CATEGORY_CODE, true);
            }

            loginUserInfoHandlerTool.loginVerifity(USER_VALIDATE_CODE);

            // 历史记录初始化
            NewsHistoryDao historyDao = new NewsHistoryDao(Welcome.this);
            // The history cache is read under key "0", and its string is kept in AppApplication.
            NewsHistoryInfo historyInfo = historyDao.getCache("0");
            AppApplication.getInstance().setHistoryStr(
                    historyInfo.getHistoryStr());
            // Fades the whole layout from 30% to full opacity over 2000 ms. redirectTo runs when
            // the fade ends, whether or not the requests above have replied.
            start_anima = new AlphaAnimation(0.3f, 1.0f);
            start_anima.setDuration(2000);
            view.startAnimation(start_anima);
            start_anima.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    redirectTo();
                }
            });
            // String.valueOf turns a null from getDeviceInfo into the text "null", so this line
            // does not throw when the lookup fails.
            Log.i("getDeviceInfo", String.valueOf(Welcome.getDeviceInfo(this)));
        }
    }

    @SuppressWarnings("unchecked")
    Handler mHandler = new Handler() {
        @SuppressWarnings("rawtypes")
        @Override
        public void handleMessage(Message msg) {
            try {
                // Known request codes go to their own cases; any other code falls to the default
                // case and is passed to loginUserInfoHandlerTool.messageHandler.
                switch (msg.what) {
                    case LoginUserInfoHandlerTool.USER_COLLECT_CODE:
                    case LoginUserInfoHandlerTool.USER_PRAISE_CODE:
                        loginUserInfoHandlerTool.messageHandler(msg);
                        break;
                    case USER_VALIDATE_CODE:
                        loginUserInfoHandlerTool.loginedHandler(msg);
                        break;

                    case FindFragment.GET_FIND_DATA_CODE: {
                        Type type = new TypeToken<List<ComInfo>>() {
                        }.getType();
                        MessageHandlerTool messageHandlerTool = new MessageHandlerTool();
                        // MessageHandlerTool parses the reply into a List<ComInfo>; a null result
                        // leaves the previous cominfos untouched.
                        Object temp = messageHandlerTool.handler(msg, type);
                        if (temp != null) {
                            AppApplication.cominfos = (List<ComInfo>) temp;
                        }
                    }
                    break;
                    case GET_DEF_CATEGORY_CODE:
                        // Only a successful reply (arg1 of 1) is parsed. Its "data" JSON array
                        // becomes the default channel list that seeds ChannelManage.
                        if (msg.arg1 == 1) {
                            Map<String, String> map = (Map<String, String>) msg.obj;
                            Gson gson_type = new Gson();
                            Type type = new TypeToken<List<ChannelItem>>() {
                            }.getType();
                            channelDefList = gson_type.fromJson(
                                    map.get("data"), type);
                            if (channelDefList != null) {
                                mChannelManage.initDefaultChannel(channelDefList);
                            }
                        }
                        break;
                    case GET_ALL_CATEGORY_CODE:
                        if (msg.arg1 == 1) {
                            Map<String, String> map = (Map<String, String>) msg.obj;
                            Gson gson_type = new Gson();
                            Type type = new TypeToken<List<ChannelItem>>() {
                            }.getType();
                            userChannelList = gson_type
                                    .fromJson(map.get("data"), type);
                            //筛选
                            List<ChannelItem> tempDefList = new ArrayList<ChannelItem>();
                            // Keeps each stored channel whose id also appears in the server list,
                            // in stored order; for example stored ids 1,2,3 and server ids 2,3,4
                            // give 2,3. The inner break stops at the first match so each stored
                            // channel is added once.
                            for (int i = 0; i < channelDefList.size(); i++) {
                                for (int j = 0; j < userChannelList.size(); j++) {
                                    if (channelDefList.get(i).getId() == userChannelList
                                            .get(j).getId()) {
                                        tempDefList.add(channelDefList.get(i));
                                        break;
                                    }
                                }
                            }
                            // An empty result leaves the stored channels as they are rather than
                            // clearing them.
                            if (tempDefList.size() > 0) {
                                mChannelManage.initDefaultChannel(tempDefList);
                            }
                        }
                        break;
                    default:
                        loginUserInfoHandlerTool.messageHandler(msg);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed cast or parse in any case is logged, and the progress dialog is
                // dismissed.
                ProgressDialogTool.getInstance(Welcome.this).dismissDialog();
            }
        }
    };

    /**
     * Returns true only when the APP_FIRST_START preference is missing or empty. In that case it
     * writes "1" so later launches return false, then starts FirstStartAct.
     */
    private boolean firstStartApp() {
        Map<String, String> startFavMap = SharedpreferencesTool
                .getDataFromPreferences(Welcome.this, "APP_FIRST_START",
                        "APP_FIRST_START");
        if (!startFavMap.containsKey("APP_FIRST_START")
                || startFavMap.get("APP_FIRST_START").equals("")) {
            HashMap<String, String> valMap = new HashMap<String, String>();
            valMap.put("APP_FIRST_START", "1");
            SharedpreferencesTool.addDataToPreferences(Welcome.this,
                    "APP_FIRST_START", valMap);
            Intent intent = new Intent(this, FirstStartAct.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    private void initView() {
    }

    private void redirectTo() {
        // finish removes the splash from the back stack, so Back from the main screen does not
        // return here.
        startActivity(new Intent(getApplicationContext(), MainNew2Activity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 获取手机信息
     */
    public static String getDeviceInfo(Context context) {
        // Builds JSON holding the Wi-Fi MAC and a device_id chosen in order: the telephony device
        // id, else the MAC, else ANDROID_ID. For example, an empty device id with a MAC present
        // gives device_id equal to mac. Any exception makes the method return null.
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(Welcome.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(Welcome.this);
    }
}
