/*
 * Shows a swipeable pull-to-refresh list of published entries, or of collected ones when the
 * collect flag is set. PublishActTool builds the list, loads its data and handles its messages.
 * The flag travels in the fragment arguments, so onAttach can read it back before onCreateView
 * builds the tool. The handler, getWebData and onActivityResult all forward straight to that tool.
 */
package com.zennelio.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennelio.news.R;
import com.zennelio.news.act_tool.PublishActTool;
import com.zennelio.news.entity.InformationInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import pri.zxw.library.base.MyPullToRefreshBaseFragment;
import pri.zxw.library.tool.WebGetDataTool;

@SuppressLint("HandlerLeak")
public class PublishCollectFragment extends MyPullToRefreshBaseFragment<InformationInfo>{

    public static final String TAG = PublishCollectFragment.class.getSimpleName();
    /** 是否为收藏列表 */
    private boolean mIsCollect;
    private static final String IS_COLLECT_KEY = "is_collect";
    /** The system restores the fragment through this one; the flag comes back in the arguments. */
    public PublishCollectFragment() {
    }
    /**
     * Keeps the flag in the arguments rather than a field, so a recreated fragment reads the same
     * value in onAttach.
     */
    public PublishCollectFragment(boolean isCollect) {
        Bundle args = new Bundle();
        args.putBoolean(IS_COLLECT_KEY, isCollect);
        setArguments(args);
    }
    private View mView; // 根布局
    private Activity mActivity; // 上下文的root acitvity
    public PublishActTool mPublishActTool;
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message goes to the tool, which is only set once initTool has run.
            mPublishActTool.handleMessage(msg);
        }
    };
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Missing arguments, or a missing key, mean a published list rather than a collect list.
        mIsCollect = getArguments() != null && getArguments().getBoolean(IS_COLLECT_KEY);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.a_publish_swipe, container, false);
        initTool();
        return mView;
    }
    private PullToRefreshSwipeListView mListView;
    private void initTool() {
        mPublishActTool = new PublishActTool(this, mListView, mActivity, mView, mHandler, mIsCollect);
        // The tool must exist before both the list and the adapter are taken from it for
        // initListener.
        mListView = (PullToRefreshSwipeListView) mPublishActTool.getListView();
        super.initListener(mListView, mPublishActTool.getAdapter(),
                PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPublishActTool.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public String getFragmentName() {
        return null;
    }
    @Override
    public boolean getIsSpecial() {
        return true;
    }

    /**
     * Closes the whole host activity, not just this fragment.
     */
    public void backKey(){
        mActivity.finish();
    }
    @Override
    protected void initTool(PullToRefreshBase pullToRefreshBase,
                            WebGetDataTool wgdTool) {

    }
    @Override
    public void getWebData() {
        // Paging and refresh for this list are handled entirely by the tool.
        mPublishActTool.getWebData();
    }
}
