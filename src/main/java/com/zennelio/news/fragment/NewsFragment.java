/*
 * Shows one channel's paged news list in a pull-to-refresh list, with a search row as header and a
 * loading footer under the items. onCreate reads the channel title and id from the arguments,
 * onCreateView wires the list in initTool, and initData then asks for the first page. getWebData
 * hands NEWS_GET_CODE to a ServicesTool built with this fragment's handler, and reaching the last
 * row posts PULLCODE to that same handler, which moves to the next page and fetches again. Tapping
 * a news row adds its id to the shared history string, greys its title and opens the detail
 * screen.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.news.CityListActivity;
import com.zennelio.news.NewsDetailAct;
import com.zennelio.news.R;
import com.zennelio.news.SearchNewsAct;
import com.zennelio.news.adapter.HomeFregmentAdapter;
import com.zennelio.news.app.AppApplication;
import com.zennelio.news.constant.UrlConstant;
import com.zennelio.news.dao.NewsHistoryDao;
import com.zennelio.news.entity.NewsShortInfo;
import com.zennelio.news.tool.ListViewLoadedFailHandler;
import com.zennelio.news.tool.MessageHandlerTool;
import com.zennelio.news.tool.PullTool;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pri.zxw.library.base.MyPullToRefreshBaseFragment;
import pri.zxw.library.tool.AppConstantError;
import pri.zxw.library.tool.ServicesTool;
import pri.zxw.library.tool.WebGetDataTool;

@SuppressLint("HandlerLeak")
public class NewsFragment extends MyPullToRefreshBaseFragment<NewsShortInfo> {
    private static final String TAG = "NewsFragment";
    Activity mActivity;
    private final int TOP_MARGIN = -100;
    HomeFregmentAdapter mAdapter;
    ArrayList<NewsShortInfo> newsList = new ArrayList<NewsShortInfo>();
    /** 网络请求是否成功和上下啦的标记 */
    public static final int NEWS_GET_CODE = 0X10E1;
    /** 跳转哪个Activity的标识 */
    public static final String NEWS_DETAIL_CODE = "NEWS_DETAIL_CODE";
    /** 传递NewsId的标识 */
    public static final String NEWS_ID_KEY = "NEWS_ID";
    MessageHandlerTool handlerTool;
    NewsHistoryDao dao;
    String text;
    int channel_id;
    TextView searchEdit;
    ImageView searchImg;
    /** 滑动 * */
    public static final int PULLCODE = 0X1602;
    /**
     * Allows one automatic retry. The first reply with arg1 0 and a timeout error clears this flag
     * and fetches again, and every later timeout falls through to normal handling.
     */
    boolean isRequest = true;
    /** 网络请求工具 */
    private ServicesTool mServicesTool;
    /** 数据接收handler类 */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case NEWS_GET_CODE:
                        // Each reply puts the list back into pull-from-start mode, whether it was
                        // a refresh or a page load.
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        // Only the first timeout is retried here, and the early return skips
                        // parsing that failed reply.
                        if (msg.arg1 == 0
                                && msg.arg2 == AppConstantError.WEB_TIMEOUT
                                && isRequest) {
                            isRequest = false;
                            getWebData();
                            return;
                        }
                        // Gives handlerTool the element type it needs to turn the reply into
                        // NewsShortInfo items for mAdapter.
                        Type type = new TypeToken<List<NewsShortInfo>>() {
                        }.getType();// 对于NewsShortInfo等JavaBean类的处理
                        // handlerTool的返回值messageInfo包括isSuccess,isHashValue
                        MessageHandlerTool.MessageInfo messageInfo = handlerTool
                                .handler(msg, NewsFragment.this,
                                        mAdapter, mListView,
                                        type);
                        boolean isHashMore = messageInfo.getIsHashValue();
                        // The up flag marks a refresh from the top. PULLCODE clears it, so replies
                        // to page loads take the else branch.
                        if (getUpfalg()) {
                            mListView.setLoadDate(System.currentTimeMillis());
                            // Row 2 is the first news row, after the pull header at 0 and the
                            // search header at 1.
                            lv.setSelection(2);
                        } else {
                            bottomLay.setVisibility(View.GONE);
                            // The end-of-list text shows only when the load succeeded and reported
                            // no more data. Failures and pages that have more both keep the
                            // loading text.
                            if (messageInfo.getIsSuccess() && !isHashMore) {
                                lvLoadStrTv.setText(R.string.refresh_end);
                            } else {
                                lvLoadStrTv.setText(R.string.loading);
                            }
                        }
                        //对加载失败的图片设置
                        ListViewLoadedFailHandler.setEmptyImg(handlerTool, detail_loading);
                        break;
                    // Shows the footer, moves to the next page and clears the up flag so the reply
                    // is handled as a page load. It then selects the last row, which is the
                    // footer, and fetches.
                    case PULLCODE:
                        bottomLay.setVisibility(View.VISIBLE);
                        // 加载下一页
                        setCur_page(getCur_page() + 1);
                        setUpfalg(false);
                        lv.setSelection(lv.getCount());
                        getWebData();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The inner ListView of mListView. setHead and setFoot both assign it, so it is set before
     * either the header or the footer is added.
     */
    ListView lv;
    RelativeLayout bottomLay;
    TextView lvLoadStrTv;
    PullToRefreshListView mListView;
    View headerView;
    ImageView detail_loading;
    /** 更新条数提示 */
    private TextView notify_view_text;
    private RelativeLayout notify_view;
    private String pull_to_refresh_Str;
    private long refreshDate;

    /**
     * Left empty. The fragment uses its own no-argument initTool instead.
     */
    @Override
    protected void initTool(PullToRefreshBase pullToRefreshBase,
                            WebGetDataTool wgdTool) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments the title is empty and the channel id is 0, and 0 is then sent as
        // categoryId.
        text = bundle != null ? bundle.getString("text") : "";
        channel_id = bundle != null ? bundle.getInt("id", 0) : 0;
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses mActivity, which onAttach sets before this runs.
        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.fragment_news, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.mListView);
        TextView item_textview = (TextView) view.findViewById(R.id.item_textview);
        detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
        notify_view = (RelativeLayout) view.findViewById(R.id.notify_view);
        notify_view_text = (TextView) view.findViewById(R.id.notify_view_text);
        item_textview.setText(text);
        // initTool must run before initData, because getWebData uses the mServicesTool created
        // there.
        initTool();
        initData();
        return view;
    }

    /** 初始化工具handle类 */
    @SuppressWarnings("deprecation")
    private void initTool() {
        handlerTool = new MessageHandlerTool(false);
        dao = new NewsHistoryDao(mActivity);
        // 启动异步线程，并使用handler进行数据返回
        mServicesTool = new ServicesTool(
                UrlConstant.APIUrl,
                mActivity, handler);
        mAdapter = new HomeFregmentAdapter(
                mActivity);
        // setHead and setFoot below both depend on mListView already being bound, and the item
        // click indexes below rely on the header and footer they add.
        mListView.setAdapter(mAdapter);
        mListView.enableUpdateLoadDate(true);
        setHead();

        setFoot();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 1 is the search header. News items start at position 2, so adapter
                // index = position - 2; the loading footer after them opens nothing.
                if (position == 1) {
                    //搜索
                    goSearchActivity();
                    return;
                }
                // Taps on the footer or on any row past the last item open nothing.
                if (position - 2 >= mAdapter.getCount()) {
                    return;
                }
                NewsShortInfo entity = mAdapter.getItem(position - 2);
                // Wraps the id in commas so indexOf matches whole ids only. With history
                // ",12,34,", the id 12 gives ",12," and is found, while id 1 gives ",1," and is
                // not matched inside ",12,".
                String newsId = "," + entity.getId() + ",";
                String historString = AppApplication.getInstance()
                        .getHistoryStr();
                // 如果已经读过或者已经被更新过的则不进行数据库操作和相应的变色
                if (historString == null
                        || historString.indexOf(newsId) == -1) {
                    // 进行数据库的更新操作
                    historString = dao.updateUserHistory(newsId,
                            historString);
                    AppApplication.getInstance().setHistoryStr(
                            historString);
                    // Uses the adapter index, the same position - 2 used for getItem.
                    setTitleColor(position - 2);
                }
                Intent it = new Intent(mActivity,
                        NewsDetailAct.class);
                // The id is passed as a String under NEWS_ID_KEY.
                it.putExtra(NEWS_ID_KEY, entity.getId() + "");
                startActivity(it);
            }
        });

        // 滑到底部时翻页
        mListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // Reaching the last row never fetches directly. It goes through the
                        // handler's PULLCODE case.
                        Message msg = new Message();
                        msg.what = PULLCODE;
                        handler.sendMessage(msg);
                    }
                });
        // 监听滑动状态，静止时再加载图片
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state change first marks the list as scrolling. Only the idle state clears
                // the mark and loads images.
                mAdapter.setIsScrolling(true);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mAdapter.setIsScrolling(false);
                    // 静止时再加载图片
                    int count = view.getChildCount();
                    for (int i = 0; i < count; i++) {
                        // i counts visible child views from the top, not adapter positions.
                        mAdapter.setTypeImg(view.getChildAt(i), i);// 设置第i个显示的时候加载图片
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        // 设置没有数据时等显示图片
        mListView.setEmptyView(detail_loading);
        // 点击空视图重新刷新
        detail_loading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the empty-state image puts the list back into its refreshing state.
                mListView.setRefreshing(true);
            }
        });
        // Hands the list and adapter to the base class, with only pull-from-start enabled.
        super.initListener(mListView, mAdapter, PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * 设置选中新闻的颜色
     *
     * @param position
     */
    private void setTitleColor(int position) {
        // position is an adapter index, not a list row. The caller passes position - 2.
        HomeFregmentAdapter.ViewHolder holder = mAdapter
                .getItemView(position);
        holder.titleTv.setTextColor(this.getResources().getColorStateList(
                R.color.gray));
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so that onCreateView and initTool can use it.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public boolean getIsSpecial() {
        return false;
    }

    /**
     * 搜索键的监听
     **/
    private void goSearchActivity() {
        mActivity.startActivity(new Intent(mActivity,SearchNewsAct.class));
    }

    /**
     * 设置上半部分
     */
    @SuppressWarnings("deprecation")
    private void setHead() {
        // The header fills the list width and wraps its content height.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView = mActivity.getLayoutInflater().inflate(
                R.layout.list_item_home_search, mListView, false);
        headerView.setLayoutParams(layoutParams);
        lv = mListView.getRefreshableView();
        lv.addHeaderView(headerView);
    }

    /**
     * 设置下半部分
     */
    private void setFoot() {
        // PullTool builds the footer. Its bottomLay and lvLoadStrTv are what the handler later
        // shows, hides and relabels.
        PullTool pullTool = new PullTool(NewsFragment.this, mActivity, mListView);
        lv = mListView.getRefreshableView();
        pullTool.addFooter(lv);
        bottomLay = pullTool.getBottomLay();
        lvLoadStrTv = pullTool.getLvLoadStrTv();
    }

    /**
     * 城市选择监听
     */
    public void initCityChannel() {
        // Inflates the city tip layout and sets its tip text to open CityListActivity when tapped.
        TextView chooseCityTip = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.city_category_list_tip,null).findViewById(R.id.chose_city_tip);
        chooseCityTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,CityListActivity.class);
                startActivity(intent);
            }
        });
    }

    // 绑定UI
    private void initData() {
        getWebData();
    }

    /**
     * 显示更新条数提示
     */
    private void initNotify() {
        // Shows the update notice after 1000 ms with the count 10 in the pattern, then hides it
        // 2000 ms later, which is 3000 ms after the call.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                notify_view_text.setText(String.format(
                        getString(R.string.ss_pattern_update), 10));
                notify_view.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        notify_view.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        }, 1000);
    }


    @Override
    public void onDestroyView() {
        // Drops the adapter once the view is gone.
        super.onDestroyView();
        // 清理list资源
        mAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void getWebData() {
        // Sends the channel id, the current page and the start time. PULLCODE is the only code
        // shown that raises the page number.
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", channel_id+"");
        params.put("page", cur_page+"");
        // Spaces in startDate become '+', so "a b" is sent as "a+b". The result is also written
        // back to startDate.
        startDate = startDate.replace(" ", "+");
        params.put("time", startDate);
        mServicesTool.doGetAndalysisData("/Article/List/", params, NEWS_GET_CODE,800);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Posts SET_NEWSLIST only when the fragment becomes visible. With an empty newsList it
        // posts from a new thread after a 2 ms sleep, otherwise it posts straight away.
        if (isVisibleToUser) {
            if (newsList == null || newsList.size() == 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.obtainMessage(SET_NEWSLIST).sendToTarget();
                    }
                }).start();
            } else {
                handler.obtainMessage(SET_NEWSLIST).sendToTarget();
            }
        }
        // The base class is told about the change after the message has been posted.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * handler的设置数据标识
     */
    public static final int SET_NEWSLIST = 0X0000;
}
