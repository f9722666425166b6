/*
 * Shows floating bubble buttons, one per ComInfo item, that drift up the screen, and tapping a
 * bubble opens SearchNewsAct with that item's name under SEARCH_KEY. The items come from
 * AppApplication.cominfos when it is non-empty; otherwise they are fetched from "/Article/Found"
 * through ServicesTool, whose reply reaches mHandler under GET_FIND_DATA_CODE. runTimer launches a
 * first wave of bubbles at staggered heights, then a TimerTask posts a message every 1.5 s, and
 * each such message makes the handler launch one more bubble from below the bottom edge.
 * startItemIndex walks infos in a cycle, and buttons caches the created views so that later cycles
 * reuse them. onCreateView must run before pause or start, because it sets the screen sizes,
 * r_lay, buttons and the timer.
 */
package com.zennelio.news.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.news.R;
import com.zennelio.news.SearchNewsAct;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.base.BaseFragment;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.entity.ComInfo;
import com.zennelio.news.tool.MessageHandlerTool;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import pri.zxw.library.tool.ProgressDialogTool;
import pri.zxw.library.tool.ServicesTool;

/**
 * 发现
 */
public class FindFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = FindFragment.class.getSimpleName();
    private View mView;
    private Activity mActivity;
    private ImageView leftImg;
    private TextView title;
    private ImageView rightImg;
    private RelativeLayout r_lay;
    private ServicesTool mServicesTool;
    /**
     * Code under which the fetched list reaches mHandler. Timer messages count down from 10, so
     * they never equal it and fall to the default branch.
     */
    public static final int GET_FIND_DATA_CODE = 7236;
    public static final String SEARCH_KEY = "search_key";
    /**
     * 开始加载的条目下标
     */
    private int startItemIndex = 0;
    /**
     * Items the bubbles show. When the items come from AppApplication.cominfos, this holds the
     * same list object, not a copy. runAnim expects it to be non-null and non-empty.
     */
    List<ComInfo> infos;
    /**
     * Cached bubbles, where the entry at position k shows infos item k, so runAnim can reuse a
     * view instead of adding another.
     */
    private List<Button> buttons;
    private Timer timer;
    //title
    private ImageView titleRecentImg;
    private int redBuddleDrawable = R.drawable.red_buddle;
    private int blueBuddleDrawable = R.drawable.blue_buddle;
    private int yellowBuddleDrawable = R.drawable.yellow_buddle;
    private int greenBuddleDrawable = R.drawable.green_buddle;
    private int violetBuddleDrawable = R.drawable.violet_buddle;
    /**
     * Pixel sizes of the display, filled in onCreateView before any bubble is laid out or
     * animated.
     */
    private int winHeight = 0;
    private int screenWidth = 0;
    /**
     * True until the first wrap of startItemIndex; only that wrap clears buttons.
     */
    private boolean isReset=true;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        winHeight = outMetrics.heightPixels;
        mView = inflater.inflate(R.layout.fragment_find, container, false);
        initView(mView);
        initTool();
        initData();
        addListener();
        return mView;
    }

    private void initView(View f_view) {
        r_lay = (RelativeLayout) f_view.findViewById(R.id.f_find_lay);

    }


    private void initTool() {
        mServicesTool = new ServicesTool(UrlConstant.APIUrl, mActivity,
                mHandler);
        buttons = new ArrayList<Button>();
        // A rebuilt view starts from the first item with its own timer, so the one of the previous
        // view ends here.
        startItemIndex = 0;
        if (timer != null)
            timer.cancel();
        timer = new Timer();
    }

    /**
     * 执行动画
     */
    private void runTimer() {
        // Example: with winHeight 1600, h is 200, and tops 0 to 1200 pass the check against 1399,
        // so 7 bubbles start at once, each 200 px higher than the one before.
        int h = winHeight / 8;
        for (int i = 0; i <= 8; i++) {
            int top = i * h;
            if (top < winHeight - h - 1) {
                runAnim(top);
            }
        }
        // The first tick comes after 1 s and then one every 1.5 s. The timer must be live: after
        // pause it is null, so only start may call this method again.
        timer.schedule(new TimerTask() {
            // Counts down 10, 9, …, 0, -1 and on without end. The task runs on the timer thread,
            // so it only posts a message, and the handler touches the views.
            int i = 10;

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = i--;
                mHandler.sendMessage(msg);
            }
        }, 1000, 1500);
    }


    private void initData() {
        // A cached non-empty list starts the animation at once. A fetched empty list starts
        // nothing (see the handler).
        if (AppApplication.cominfos != null && AppApplication.cominfos.size() > 0) {
            infos = AppApplication.cominfos;
            runTimer();
        } else {
            mServicesTool.doGetAndalysisData("/Article/Found", null, GET_FIND_DATA_CODE);
        }


    }

    private void addListener() {

    }

    private void getData() {
    }

    /**
     * 设置按钮参数
     *
     * @param imgBtn
     * @param info
     * @param top
     */
    private void setLayoutParams(Button imgBtn, ComInfo info, int top) {
        // Width is one of three screen fractions, and longer names force the wider sizes. With
        // screenWidth 1080 the sizes are 270, 356 or 216 px.
        int width = 0;
        Random rd = new Random();
        int wSize = rd.nextInt(3) + 1;
        // Example: a 6-letter name always gets screenWidth / 4. A 5-letter name gets /4 when wSize
        // is 1 and 0.33 otherwise. A name of 4 letters or fewer takes the size that wSize picks.
        if (wSize == 1 || info.getName().length() > 5) {
            width = screenWidth / 4;
        } else if (wSize == 2 || info.getName().length() > 4) {
            width = (int) (screenWidth * 0.33);
        } else if (wSize == 3) {
            width = screenWidth / 5;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, width);
        // The bottom margin carries top, so top is measured up from the parent's bottom edge.
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        imgBtn.setTextColor(Color.rgb(255, 255, 255));
        imgBtn.setTag(info.getId());
        imgBtn.setText(info.getName());
        Random random = new Random();
        // The left margin is 0 to 499 px, drawn without regard to screenWidth.
        int left = random.nextInt(500);
        param.setMargins(left, 0, 0, top);
        imgBtn.setLayoutParams(param);

    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * top is used only when a new button is created; a reused bubble keeps the margin it was
     * created with and only restarts its rise.
     */
    private void runAnim(int top) {
        // Wraps at the end of the list. On the first wrap buttons is cleared, so the second cycle
        // creates a fresh set of views, and from then on the full cache is reused.
        if(startItemIndex>=infos.size()){
            if(isReset){
                buttons.clear();
                isReset=false;
            }
            startItemIndex = 0;
        }

        int index = startItemIndex;
        ComInfo info = infos.get(index);
        Button imgBtn;
        // A new view is made only when the cache has exactly startItemIndex entries, that is,
        // while a cycle is still filling it.
        if(buttons.size()==startItemIndex&&buttons.size()<=infos.size()){
            imgBtn=creteButton(info, top, index);
            buttons.add(imgBtn);
        }else{
            imgBtn=buttons.get(startItemIndex);
        }
        setAminValue(imgBtn);
        startItemIndex++;
    }

    /**
     * Picks one of five bubble backgrounds at random, lays the view out, and adds it to r_lay.
     */
    private Button creteButton(ComInfo info, int top, final int index) {
            Button imgBtn = new Button(mActivity);
        Random random = new Random();
        int ran = random.nextInt(5) + 1;
        if (ran == 1) {
            imgBtn.setBackgroundResource(redBuddleDrawable);
        } else if (ran == 2) {
            imgBtn.setBackgroundResource(blueBuddleDrawable);
        } else if (ran == 3) {
            imgBtn.setBackgroundResource(yellowBuddleDrawable);
        } else if (ran == 4) {
            imgBtn.setBackgroundResource(greenBuddleDrawable);
        } else {
            imgBtn.setBackgroundResource(violetBuddleDrawable);
        }
        setLayoutParams(imgBtn, info, top);
        r_lay.addView(imgBtn);
        imgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SearchNewsAct.class);
				// Reads infos when the bubble is tapped, so if the list is replaced, the name
				// comes from the list current at that time.
				intent.putExtra(SEARCH_KEY, infos.get(index).getName());
                startActivity(intent);


            }
        });

        return imgBtn;

    }

    private void runAnim() {
        // A bottom margin of -180 places timer-driven bubbles 180 px below the parent's bottom
        // edge, so they rise into view from off screen.
        runAnim(-180);
    }


    /**
     * Gets the fetch reply under GET_FIND_DATA_CODE and every timer tick under any other code. Any
     * exception is caught here, so a failed step only drops that message and closes the progress
     * dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_FIND_DATA_CODE:
                        Type type = new TypeToken<List<ComInfo>>() {
                        }.getType();
                        MessageHandlerTool messageHandlerTool = new MessageHandlerTool();
                        // A null result leaves infos and the animation unchanged; the dialog is
                        // closed in either case.
                        Object obj = messageHandlerTool.handler(msg, type);
                        if (obj != null) {
                            infos = (List<ComInfo>) obj;
                            if (infos.size() > 0) {
                                runTimer();
                            }
                        }
                        ProgressDialogTool.getInstance(mActivity).dismissDialog();
                        break;
                    default:
                        runAnim();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ProgressDialogTool.getInstance(mActivity).dismissDialog();
            }
        }
    };

    private void setAminValue(final Button bubble) {
        // Moves from translationY 20 up to 1 - winHeight - 600 over 20 s. With winHeight 1600 it
        // ends at -2199, which carries the bubble past the top of the screen.
        ValueAnimator bubbleAnimator = ValueAnimator.ofFloat(20, 1 - winHeight - 600);
        bubbleAnimator.setTarget(bubble);
        bubbleAnimator.setDuration(20000).start();
        bubbleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bubble.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean getIsSpecial() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tick messages, so the handler launches no more bubbles once the fragment is
        // gone.
        if (timer != null)
            timer.cancel();
    }

    public void pause(){
        // Resets the cycle to the first item and removes every bubble, also those of the first
        // set that the first wrap in runAnim dropped from the list.
        startItemIndex=0;
        if(timer!=null)
        timer.cancel();
        timer=null;
        r_lay.removeAllViews();
        buttons.clear();
    }
    public void start(){
        // A fresh Timer is needed because a cancelled Timer rejects new tasks. infos must already
        // be loaded, since runTimer launches the first wave at once.
        timer=new Timer();
        runTimer();
    }

}
