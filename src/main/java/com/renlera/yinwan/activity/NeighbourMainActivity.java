/*
 * Shows the neighbourhood topic feed, either for the user's residential area or for topics near
 * the last known coordinates, with a type filter, paging, pull-to-refresh and locally pending
 * posts. Server pages arrive through LoadTopicSearchTask into the static topiclist. initData then
 * rebuilds the adapter's mList from topiclist plus the unsent topics from TopicDao, sorts it and
 * redraws the list. The paging counters (begin, total, totalLinShi) and the flags topRefresh,
 * clearOldData and isShowpd are shared by the click handlers, onActivityResult and the search
 * task, so each path sets them before it starts a search. An AMap location request starts one
 * second after findView and is stopped once a fix arrives; the fix supplies the coordinates used
 * by the nearby mode.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.NeighbourTopicAdapter;
import com.renlera.yinwan.adapter.TopicTypeAdapter;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.TopicTypeBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.db.dao.TopicDao;
import com.renlera.yinwan.db.dao.UserDao;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.thirdpart.chat.widget.TextPopupWindow;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邻里--话题列表，可选择查询小区内与周边的话题
 */
public class NeighbourMainActivity extends UIBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AMapLocationListener {
    /**
     * Used both as the request code when ReleaseTopicActivity is opened and as the result code on
     * which onActivityResult resets the filter and reloads the feed.
     */
    public static final int REFRESH = 1121;//发布成功通知主页面刷新的标志
    /**
     * Result code on which onActivityResult only redraws the list, without sending a new request.
     */
    public static final int MAIN_COMMENT_CHANGE = 2320;//主页面评论数量变化重新刷新
    /**
     * Result code on which onActivityResult rebuilds mList from the topiclist already held,
     * without a server call.
     */
    public static final int REFRESHLOCALITY = 2222;//小区切换刷新列表
    /**
     * Result code on which the row at topicAdapter.DeletPosition is removed from mList.
     */
    public static final int REMOVE_POSITION = 123;// ResultCode 删除其中一条数据
    /**
     * Static, so it outlives one activity instance; it holds the server pages merged so far and is
     * written to the "list" cache key whenever no type filter is set. findView and a POST_DETAIL
     * return both replace it with the cached copy.
     */
    private static List<Topic> topiclist = new ArrayList<Topic>(); //请求数据集合
    /**
     * Set in initContext and onResume; onDestroy clears it only while it still points at this
     * instance, so an older instance's teardown does not drop a newer one.
     */
    public static NeighbourMainActivity neighbourMainActivity = null;
    /**
     * Request code compared in onActivityResult to reload topiclist from the cache; it is static
     * but not final.
     */
    public static int POST_DETAIL = 4213;

    private int DeletPosition;
    /**
     * Set on the first non-null AMap fix; run() treats null here as meaning that no fix has
     * arrived yet.
     */
    private AMapLocation aMapLocation;// 用于判断定位超时
    private Button btnmoreright;//右侧按钮
    private CustomListView cmlvNeighbout;
    private GridView gvtopicType;
    private ImageView ivMyLocation, ivNearBy, ivtop, ivSendNewTopic;
    private LinearLayout llNeighbourNoData;       //无数据
    private LinearLayout llNeighbourpopu, llTypeTitle, llmoreback;//列表的点击关闭按钮,type选择布局，返回布局
    private NeighbourTopicAdapter topicAdapter;
    private TopicTypeAdapter topicTypeAdapter;
    private PopupWindow topicTypePopu;
    private TextView tvMyLocation, tvNearBy, tvmoreleft;

    /**
     * begin is the 1-based page requested next, total is the page count last reported as
     * totalPage, and totalLinShi counts pages already loaded or in flight; loadMoreData compares
     * the last two to decide whether another page exists.
     */
    private int begin = 1,
            total = 1,
            totalLinShi = 1;


    /**
     * An empty topicType means no type filter; doulat and doulng hold coordinates as strings and
     * must both be non-blank before the nearby mode can be chosen.
     */
    private String topicType = "", doulat, doulng;
    private Context mContext;
    /**
     * When true, the search task shows the loading dialog and dismisses it on completion; a
     * successful appended page sets it back to false.
     */
    private Boolean isShowpd = false;

    private View content, popuview;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 话题类型
    private List<TopicTypeBean> topicTypeList = new ArrayList<TopicTypeBean>();
    /**
     * The adapter's backing list; initData clears and refills it in place, so the adapter keeps
     * the same reference.
     */
    private List<Topic> mList = new ArrayList<Topic>();//帖子
    List<String> productImgList = new ArrayList<String>();
    //定义标志，判断是否为刷新，用于加载数据对于本地数据的清空
    private boolean topRefresh = false;
    //判断是否需要清空旧数据
    private boolean clearOldData = true;
    /**
     * Default avatar loaded in findView; the cast there requires the resource to decode to a
     * BitmapDrawable.
     */
    Drawable d = null;//默认图片
    Bitmap bm = null;
    private TextView tvtittlemore;
    /**
     * Chooses which parameter set LoadTopicSearchTask sends, and is passed to the adapter each
     * time a page is shown.
     */
    private Boolean MyLocation = true;//true 为小区内部  false 为周边
    Handler gPShanHandler = null;

    private LocationManagerProxy aMapLocManager = null;
    /**
     * Unsent or failed topics of the current user, read from TopicDao by getRealeaseTopic; stays
     * null until the first read that returns a list.
     */
    private List<Topic> releasingTopics = null;
    /**
     * Starts AMap updates on the "lbs" provider with a 2000 ms interval and a 10 m minimum
     * distance; findView posts it first and the location-failure dialog posts it again. A
     * NullPointerException here is swallowed, leaving no request active.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                aMapLocManager = LocationManagerProxy.getInstance(mContext);
                aMapLocManager.requestLocationUpdates("lbs", 2000, 10, NeighbourMainActivity.this);
            } catch (NullPointerException e) {

            }
        }

    };
    /**
     * Message what -100 runs the same delayed refresh as a pull gesture; this handler also runs
     * the delayed tasks posted by loadMoreData and loadRefresh.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -100:
                    // 下拉刷新
                    loadRefresh();
                    break;

                default:
                    break;
            }
        }
    };
    TopicDao dao;
    UserDao userDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.neighbour_main_layout);
        dao = new TopicDao(this);
        userDao = new UserDao(this);
        initContext();
        findView();
        // Registers this instance on the application object; onResume repeats this and onDestroy
        // clears it.
        CommonApplication.getInstance().neighbourMainActivity = this;
        // 默认查询话题类型 gvtopicType topicTypeList
        if (NetUtil.checkNet(mContext)) {
            // 加载话题类型
            new LoadTopicListTask().execute();
            // 默认请求全部的内容
            new LoadTopicSearchTask().execute();
        } else {
            Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void initContext() {
        // Must run before findView, which reads mContext to load the saved coordinates and the
        // cache.
        neighbourMainActivity = this;
        mContext = this;

    }

    @Override
    public void findView() {
        super.findView();
        // Loads the last saved coordinates, so the nearby mode can work before a new fix arrives.
        doulng = SharedPrefUtil.getLng(mContext);
        doulat = SharedPrefUtil.getLat(mContext);

        tvMyLocation = (TextView) findViewById(R.id.tvMyLocation);
        tvNearBy = (TextView) findViewById(R.id.tvNearBy);
        tvNearBy.setOnClickListener(this);
        tvMyLocation.setOnClickListener(this);
        ivMyLocation = (ImageView) findViewById(R.id.ivMyLocation);
        ivNearBy = (ImageView) findViewById(R.id.ivNearBy);
        ivSendNewTopic = (ImageView) findViewById(R.id.ivSendNewTopic);
        ivSendNewTopic.setOnClickListener(this);
        ivtop = (ImageView) findViewById(R.id.ivtop);

        d = getResources().getDrawable(R.drawable.default_avatar);
        BitmapDrawable bd = (BitmapDrawable) d;
        bm = bd.getBitmap();


        llNeighbourNoData = (LinearLayout) findViewById(R.id.llNeighbourNoData);
        // Cached data is restored before the adapter exists; initData skips notifyDataSetChanged
        // while topicAdapter is null, and the adapter is built on the already filled mList below.
        topicTypeList = (List<TopicTypeBean>) CustomSharedPref.getData(mContext, "topicType", topicTypeList);
        topiclist = (List<Topic>) CustomSharedPref.getData(mContext, "list", topiclist);
        initData();
        // If cached rows are already in mList, the inherited progress bar is hidden without
        // waiting for the network.
        if (mList.size() > 0) {
            progressbar.setVisibility(View.GONE);
        }
        tvtittlemore = (TextView) findViewById(R.id.tvtittlemore);
        llTypeTitle = (LinearLayout) findViewById(R.id.llTypeTitle);
        llTypeTitle.setOnClickListener(this);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("返回");


        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setText("发布");
        btnmoreright.setOnClickListener(this);


        //邻里话题列表
        cmlvNeighbout = (CustomListView) findViewById(R.id.cmlvNeighbout);
        // The adapter receives mList itself, so the in-place rebuilds done by initData show up
        // after notifyDataSetChanged; topicInterface handles row taps and long presses.
        topicAdapter = new NeighbourTopicAdapter(mContext, mList, topicInterface);
        topicAdapter.isLocation(MyLocation);
        cmlvNeighbout.setAdapter(topicAdapter);
        // Reaching the list end calls loadMoreData and a pull gesture calls loadRefresh; both post
        // their work with a 500 ms delay.
        cmlvNeighbout.setAutoLoadMore(true);
        cmlvNeighbout.setCanRefresh(true);
        cmlvNeighbout.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        cmlvNeighbout.setOnRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadRefresh();
            }
        });


        //第一次打开延迟一秒开始定位
        gPShanHandler = new Handler();
        gPShanHandler.postDelayed(runnable, 1000);

    }

    /**
     * 删除帖子
     *
     * @param DeleteTopic
     */
    public void deletTopci(int DeleteTopic) {
        // Only sends the delete request; mList is not changed here.
        new LoadDeletTask(DeleteTopic).execute();
    }

    /**
     * 点赞
     *
     * @param favoriteId
     */
    public void favoriteTopci(int favoriteId) {
        // Sends the like request; a RELOGIN status sends the user to the login screen and closes
        // this one.
        new LoadFavoriteTask(favoriteId).execute();
    }

    @Override
    protected void onResume() {
        // When Constants.TIPICREFRESH is set, each resume requests page 1 with topRefresh set, so
        // the result replaces the list. The flag is not cleared here, so every resume reloads
        // while it stays true.
        super.onResume();
        // Marks new topics as seen and registers this instance again, because onDestroy of another
        // instance may have cleared it.
        CommonApplication.getInstance().hasNewTipic = false;
        CommonApplication.getInstance().neighbourMainActivity = this;
        neighbourMainActivity = this;
        if (Constants.TIPICREFRESH) {
            //初始信息
            clearOldData = true;
            topRefresh = true;
            initialize();
            new LoadTopicSearchTask().execute();

        }
    }

    /**
     * Resets paging to page 1 and assumes a single page; each caller sets clearOldData or
     * topRefresh itself, so the next result replaces topiclist instead of extending it.
     */
    public void initialize() {
        begin = 1;
        total = 1;
        totalLinShi = 1;
    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            case R.id.btnmoreright:
            case R.id.ivSendNewTopic:
                // Logged-in users open the editor for a result under REFRESH; other users are sent
                // to login, which returns no result here.
                if (SharedPrefUtil.checkLogin(mContext)) {
                    Intent inputintent = new Intent(mContext, ReleaseTopicActivity.class);
                    startActivityForResult(inputintent, REFRESH);
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.llTypeTitle:
                initPopWindow();
                break;

            // Switching to the residential-area mode restarts paging and sets clearOldData, so the
            // new mode's first page replaces the old rows instead of being appended to them.
            case R.id.tvMyLocation: {
                tvMyLocation.setTextColor(getResources().getColor(R.color.red));
                tvNearBy.setTextColor(getResources().getColor(R.color.color_text_black));

                MyLocation = true;
                ivMyLocation.setVisibility(View.VISIBLE);
                ivNearBy.setVisibility(View.INVISIBLE);

                initialize();
                clearOldData = true;
                new LoadTopicSearchTask().execute();

            }
                break;

            case R.id.tvNearBy:
                // The nearby mode needs both coordinates; without them a dialog offers to retry
                // location and the current mode stays unchanged.
                if ((StringUtil.isBlank(doulat) || StringUtil.isBlank(doulng))) {
                    showDialog(0, "定位失败,确保定位服务已打开", 2);
                } else {
                    clearOldData = true;
                    ivMyLocation.setVisibility(View.INVISIBLE);
                    ivNearBy.setVisibility(View.VISIBLE);

                    MyLocation = false;

                    tvMyLocation.setTextColor(getResources().getColor(R.color.color_text_black));
                    tvNearBy.setTextColor(getResources().getColor(R.color.red));

                    initialize();
                    new LoadTopicSearchTask().execute();
                }

                break;

            // A tap on the popup's backdrop closes it; the dismiss listener then turns the arrow
            // back down.
            case R.id.llNeighbourpopu:
                topicTypePopu.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == POST_DETAIL) {
            topiclist = (List<Topic>) CustomSharedPref.getData(mContext, "list", topiclist);
            initData();
        }
        switch (resultCode) {
            // 发布帖子
            case REFRESH:
                //初始信息
                initialize();
                // A new post resets the filter to all and empties topiclist. With isShowpd set the
                // reload shows a loading dialog, and the returned page 1 is appended to the now
                // empty list, whatever clearOldData holds.
                isShowpd = true;
                topicType = "";
                tvtittlemore.setText("全部");
                topiclist.clear();
                new LoadTopicSearchTask().execute();
                break;
            //详情中执行删除操作
            case REMOVE_POSITION:
                // The index comes from the adapter; an index out of range is logged and mList is
                // left as it is.
                try {
                    mList.remove(topicAdapter.DeletPosition);
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
                topicAdapter.notifyDataSetChanged();
                break;
            //小区变化地理位置权限变化刷新列表
            case REFRESHLOCALITY:
                initData();
                break;
            case MAIN_COMMENT_CHANGE:
                topicAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    //取消滑动加载更多
    public void NoloadMore() {
        // The null check is needed because initData calls this from findView before the list view
        // is bound.
        if (cmlvNeighbout != null) {
            cmlvNeighbout.onNoLoadMore();
        }
    }

    // 上滑加载更多
    protected void loadMoreData() {
        // A new page is fetched only while fewer pages are counted than the server reported.
        // Example: with total 3 and totalLinShi 1 the counter becomes 2 at once, and 500 ms later
        // begin goes from 1 to 2 and page 2 is requested. The next call requests page 3, and the
        // call after that finds 3 < 3 false and stops loading.
        if (totalLinShi < total) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    begin = begin + 1;
                    if (NetUtil.checkNet(NeighbourMainActivity.this)) {

                        new LoadTopicSearchTask().execute();

                    } else {
                        Toast.makeText(NeighbourMainActivity.this, R.string.NoSignalException,
                                Toast.LENGTH_SHORT).show();
                        // Without a connection both the page number and the page count are rolled
                        // back, so the same page can be requested again on the next scroll.
                        begin = begin - 1;
                        totalLinShi--;
                    }
                    cmlvNeighbout.onLoadMoreComplete();
                }
            }, 500);

            // Counted immediately rather than inside the delayed task, so a second scroll within
            // the 500 ms claims the next page number instead of the same one.
            totalLinShi++;
        } else {
            cmlvNeighbout.onNoLoadMore();
        }

    }

    // 下拉刷新
    protected void loadRefresh() {
        // After 500 ms, restarts at page 1 with topRefresh set, so the result replaces topiclist;
        // the pull indicator closes whether or not a request was sent. total keeps its old value
        // until the response updates it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                topRefresh = true;
                begin = 1;
                totalLinShi = 1;
                if (NetUtil.checkNet(NeighbourMainActivity.this)) {
                    new LoadTopicSearchTask().execute();

                } else {
                    Toast.makeText(NeighbourMainActivity.this, R.string.NoSignalException,
                            Toast.LENGTH_SHORT).show();
                }
                cmlvNeighbout.onRefreshComplete();
            }
        }, 500);

    }

    // popupwindow模块
    private void initPopWindow() {
        // A new popup and adapter are built on every open from the current topicTypeList, so types
        // loaded after startup show up on the next open.
        popuview = LayoutInflater.from(this).inflate(R.layout.topic_type_popu_listlayout, null);
        llNeighbourpopu = (LinearLayout) popuview.findViewById(R.id.llNeighbourpopu);
        llNeighbourpopu.setOnClickListener(this);
        gvtopicType = (GridView) popuview.findViewById(R.id.gvtopicType);
        topicTypeAdapter = new TopicTypeAdapter(this, topicTypeList);
        gvtopicType.setAdapter(topicTypeAdapter);
        gvtopicType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The "全部" entry added by LoadTopicListTask maps to an empty filter, and the
                // search then sends no type parameter.
                if (topicTypeList.get(arg2).getName().equals("全部")) {
                    topicType = "";
                } else {
                    topicType = topicTypeList.get(arg2).getName();
                }
                tvtittlemore.setText(topicTypeList.get(arg2).getName());

                topicTypeAdapter.notifyDataSetChanged();
                // Both lists are emptied at once so the old type's rows disappear before the
                // filtered page arrives, while isShowpd shows a loading dialog in the meantime.
                topiclist.clear();
                mList.clear();
                isShowpd = true;

                // 初始信息
                initialize();
                topicTypePopu.dismiss();
                new LoadTopicSearchTask().execute();

            }
        });
        // The popup is full screen and focusable; a background drawable is set because PopupWindow
        // on older Android releases does not close on outside touches without one.
        topicTypePopu = new PopupWindow(popuview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        topicTypePopu.setOutsideTouchable(true);
        topicTypePopu.setTouchable(true);
        topicTypePopu.setBackgroundDrawable(new BitmapDrawable());
        topicTypePopu.showAsDropDown(llTypeTitle);
        topicTypePopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivtop.setBackgroundResource(R.drawable.state_downward);
            }
        });
        // The arrow points up while the popup is open; the dismiss listener set above turns it
        // back down.
        ivtop.setBackgroundResource(R.drawable.state_upward);
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * 未登录跳转登录界面,之后跳回来NextClass
     *
     * @param className
     */
    public void reLoginAction(Class<?> className) {
        // HasNext and NextClass go to the login screen as extras; this activity then finishes, so
        // any return to it creates a new instance.
        Intent intentlogin = new Intent(mContext, LoginActivity.class);
        intentlogin.putExtra("HasNext", true);
        intentlogin.putExtra("NextClass", className);
        startActivity(intentlogin);
        finish();
    }

    /**
     * 显示提示弹框
     *
     * @param indx
     * @param strMessage
     * @param state      2为定位失败，确定后重新定位
     */
    public void showDialog(int indx, String strMessage, final int state) {
        // The positive button is labelled cancel and only closes the dialog; the negative button
        // is labelled confirm and, for state 2, also posts the location request again after one
        // second.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("提示");

        builder.setMessage(strMessage);
        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (state) {
                    case 2:
                        //重新开始定位
                        gPShanHandler.postDelayed(runnable, 1000);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();


    }

    /**
     * 删除请求
     */
    class LoadDeletTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Id of the topic to delete, sent as the "id" parameter.
         */
        private int DeleteTopic;

        public LoadDeletTask(int DeleteTopic) {
            this.DeleteTopic = DeleteTopic;
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected JSONObject doInBackground(String... params) {
            // A SystemException from the call is logged and leaves null, which onPostExecute
            // reports as a load failure.
            JSONObject jsonObject = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
                parameters.add(new PostParameter("id", DeleteTopic));
                BusinessHelper businessHelper = new BusinessHelper();
                jsonObject = businessHelper.call("topic/delete", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A null result, or a status field that is missing or not a number, shows the same
            // failure toast.
            if (result != null) {
                try {

                    if (result != null && result.getInt("status") == Constants.SUCCESS) {

                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * 点赞异步
     */
    class LoadFavoriteTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Id of the topic to like, sent under the "favorite.topic.id" key.
         */
        private int favoriteId;

        public LoadFavoriteTask(int favoriteId) {
            this.favoriteId = favoriteId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // As in the delete task, a failed call returns null and onPostExecute reports it as a
            // load failure.
            JSONObject jsonObject = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));
                parameters.add(new PostParameter("favorite.topic.id", favoriteId));
                BusinessHelper businessHelper = new BusinessHelper();
                jsonObject = businessHelper.call("favorite/topic", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {

                    if (result != null && result.getInt("status") == Constants.SUCCESS) {

                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    }  else if (result.getInt("status") == Constants.RELOGIN) {
                        Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
                        reLoginAction(NeighbourMainActivity.class);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 加载话题搜索异步
     */
    class LoadTopicSearchTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            // 弹出loading提示框
            if (isShowpd) {
                if (pd == null) {
                    pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
                }
                pd.show();
            }


        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                // The area mode filters by the stored location id, while the nearby mode sends the
                // current coordinates instead. Both modes sort by addTime in descending order and
                // send the page number begin.
                if (MyLocation) {

                    // The token is added only when it is present, so a search can go out without
                    // one.
                    if (!StringUtil.isBlank("" + SharedPrefUtil.getToken(mContext))) {
                        parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));

                    }
                    parameters.add(
                            new PostParameter("query.locationId", SharedPrefUtil.getLocationId(mContext)));
                    if (!StringUtil.isBlank(topicType)) {
                        parameters.add(new PostParameter("query.type", topicType));
                    }
                    parameters.add(new PostParameter("query.order", "addTime"));
                    parameters.add(new PostParameter("query.desc", "true"));
                    parameters.add(new PostParameter("query.begin", begin));

                } else {

                    if (!StringUtil.isBlank(SharedPrefUtil.getToken(mContext))) {
                        parameters.add(new PostParameter("accessToken", SharedPrefUtil.getToken(mContext)));

                    }
                    if (!StringUtil.isBlank(topicType)) {
                        parameters.add(new PostParameter("query.type", topicType));
                    }
                    parameters.add(new PostParameter("query.order", "addTime"));
                    parameters.add(new PostParameter("query.desc", "true"));
                    parameters.add(new PostParameter("query.begin", begin));
                    parameters.add(new PostParameter("query.lng", doulng));
                    parameters.add(new PostParameter("query.lat", doulat));

                }
                BusinessHelper businessHelper = new BusinessHelper();
                jsonObject = businessHelper.call("topic/search", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (isShowpd) {
                if (pd != null) {
                    pd.dismiss();
                }
            }

            if (result != null) {
                try {

                    if (result != null && result.getInt("status") == Constants.SUCCESS) {

                        // Topic.constractList may throw SystemException, which is caught below
                        // with the same failure toast as a JSON error.
                        List<Topic> temp = Topic.constractList(result.getJSONArray("topics"));
                        topicAdapter.isLocation(MyLocation); //每次加载都同步小区内/周边模式
                        // A pull-to-refresh replaces the cached list with this page and persists
                        // it when unfiltered. Otherwise the page is appended, after a single clear
                        // if the mode or filter has just changed.
                        if (topRefresh == true) {
                            topiclist.clear();
                            topiclist.addAll(temp);
                            initData();
                            topRefresh = false;
                            if (StringUtil.isBlank(topicType)) {
                                CustomSharedPref.setData(NeighbourMainActivity.this, "list", topiclist);
                            }
                        } else {
                            //切换小区内与周边后需要清空旧数据
                            if (clearOldData) {
                                topiclist.clear();
                                clearOldData = false;
                            }

                            topiclist.addAll(temp);
                            isShowpd = false;
                        }

                        // totalPage feeds loadMoreData's check; with a single page, the list
                        // footer stops offering more at once.
                        total = result.getInt("totalPage");
                        if (total == 1) {
                            NoloadMore();
                        }
                        // Runs in both branches, so mList is rebuilt from topiclist and pending
                        // topics after every successful page.
                        initData();
                        llNeighbourNoData.setVisibility(View.GONE);
                        cmlvNeighbout.setVisibility(View.VISIBLE);
                        // Only the unfiltered feed is cached, so a restart shows all types even if
                        // a filter was active.
                        if (StringUtil.isBlank(topicType)) {
                            CustomSharedPref.setData(NeighbourMainActivity.this, "list", topiclist);
                        }
                        progressbar.setVisibility(View.GONE);
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {

                        // A FAIL status empties topiclist and shows the no-data view; initData
                        // still rebuilds mList with pending topics, but the list view stays
                        // hidden.
                        topiclist.clear();
                        llNeighbourNoData.setVisibility(View.VISIBLE);
                        cmlvNeighbout.setVisibility(View.GONE);
                        initData();
                        progressbar.setVisibility(View.GONE);
                    } else if (result.getInt("status") == Constants.RELOGIN) {
                        reLoginAction(NeighbourMainActivity.class);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    initData();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                } catch (SystemException e) {
                    e.printStackTrace();
                    initData();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                }

            } else {
                // A null result keeps whatever topiclist already holds and redraws it.
                initData();
                ToastUtil.showShort(NeighbourMainActivity.this, "数据加载失败");
            }
        }

    }

    /**
     * 加载话题类型列表
     */
    class LoadTopicListTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            // The type list request sends no parameters, not even a token.
            JSONObject jsonObject = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                BusinessHelper businessHelper = new BusinessHelper();
                jsonObject = businessHelper.call("topic/type", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {

                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        List<TopicTypeBean> temp = TopicTypeBean.constractList(result.getJSONArray("topicTypes"));
                        topicTypeList.clear();
                        // The "全部" entry is always put at index 0; the popup's click handler maps
                        // it to an empty filter.
                        TopicTypeBean topBean = new TopicTypeBean();
                        topBean.setName("全部");
                        topBean.setIcon("");
                        topicTypeList.add(0, topBean);
                        topicTypeList.addAll(temp);
                        // The freshly built list is saved under "topicType", where the next start
                        // and NeighbourAddTypeActivity read it.
                        CustomSharedPref.setData(mContext, "topicType", topicTypeList);


                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                } catch (SystemException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Row callbacks from the adapter: a long press shows the content in a copy popup, and a tap
     * may resend a failed post.
     */
    private NeighbourTopicAdapter.TopicInterface topicInterface = new NeighbourTopicAdapter.TopicInterface() {

        @Override
        public void onLongClick(Topic topic, int position) {
            //弹出复制框
            content = findViewById(R.id.root_layout);
            // The popup is anchored to the root layout, which is looked up again on each long
            // press.
            TextPopupWindow mPopupWindow = new TextPopupWindow(mContext, topic.getContent());
            mPopupWindow.showPopupWindow(content);
        }

        @Override
        public void onClick(Topic topic, int position) {
            // Records whether the status was -1, which the code treats as failed, then sets the
            // status to 0, stores the topic through dao and redraws the row before any resend
            // starts.
            boolean failed = topic.getReleaseStaue() == -1;
            topic.setReleaseStaue(0);
            dao.addOrUpdate(topic);
            mList.set(position, topic);
            topicAdapter.notifyDataSetChanged();
            if (failed) { //失败重发相关处理
                // QINIULIST is shared and is cleared for each resend; the topic's image string is
                // split on commas, so "a,b" yields two entries.
                QINIULIST.clear();
                if (topic.getImgs() != null) {
                    String strs[] = topic.getImgs().split(",");
                    for (int i = 0; i < strs.length; i++) { //收集图片地址
                        QINIULIST.add(strs[i]);
                    }
                }
                // Without a login the status is still reset and stored, but no service starts.
                if (SharedPrefUtil.checkLogin(mContext)) {
                    Intent intent = new Intent(mContext, NeighbourService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("content", topic.getContent());
                    bundle.putString("strTypeName", topic.getType());
                    bundle.putString("straddTime", topic.getAddTime());
                    bundle.putBoolean("istoggle", topic.getIstoggle());
                    // The cast holds because QINIULIST is created as an ArrayList.
                    bundle.putStringArrayList("qiniuImage", (ArrayList<String>) QINIULIST);
                    intent.putExtras(bundle);
                    intent.putExtra("tp", topic);
                    startService(intent);
                }
            }
        }
    };
    /**
     * Image addresses handed to NeighbourService for a resend; refilled on each failed-topic tap.
     */
    List<String> QINIULIST = new ArrayList<String>();

    @Override
    public void onLocationChanged(Location location) {
        aMapLocManager.destory();
        stopLocation();

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            aMapLocation = location;
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            if (!StringUtil.isBlank("" + location.getCity())) {
                SharedPrefUtil.setLat(mContext, geoLat + "");
                SharedPrefUtil.setLng(mContext, geoLng + "");
                doulat = geoLat + "";
                doulng = geoLng + "";
            }
            aMapLocManager.destory();
            stopLocation();
        }

    }

    public void run() {
        // Stops location only when no fix has been stored yet.
        if (aMapLocation == null) {
            stopLocation();//销毁掉定位
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Location is stopped on pause and is not restarted on resume; only the dialog's confirm
        // button posts it again.
        stopLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // The null check allows repeated calls; the field is then set to null so the runnable gets
        // a new proxy the next time it runs.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application's reference unconditionally, then clears the static one only if
        // it still points here.
        CommonApplication.getInstance().neighbourMainActivity = null;
        if (neighbourMainActivity == this) {
            neighbourMainActivity = null;
        }
        // Removes a location start that may still be pending from findView or from the dialog.
        gPShanHandler.removeCallbacks(runnable);
        stopLocation();
    }


    /**
     * 本地数据显示
     */
    private void initData() {
        // Rebuilds mList from scratch: it reloads pending topics, adds all server topics and sorts
        // them, then appends each pending topic whose addTime matches no topic already in mList,
        // and sorts again. Example: a pending topic with addTime T and a server topic with addTime
        // T yield one row, the server copy.
        mList.clear();
        getRealeaseTopic();
        if (topiclist != null && topiclist.size() > 0) {
            mList.addAll(topiclist);
            Collections.sort(mList);
        }
        // Pending topics without an addTime are never shown, because they cannot be matched
        // against server rows.
        if (releasingTopics != null && releasingTopics.size() > 0) {
            //把正在发布或者发布失败的帖子加入列表
            if (mList != null && mList.size() > 0) {
                Log.d("releaseTopic", "releasingTopics topic:" + releasingTopics.get(0).getContent() + "");
                Log.d("releaseTopic", "releasingTopics topic:" + mList.get(0).getContent() + "");
            }
            //判断获得的数据是否已包含本地正在发布的帖子
            for (int i = 0; i < releasingTopics.size(); i++) {
                String addTime = releasingTopics.get(i).getAddTime();
                if (addTime != null && !addTime.equals("")) {
                    if (!hasTopicAddTime(addTime)) {
                        mList.add(releasingTopics.get(i));
                    }
                }
            }

        }
        // An empty result stops the load-more footer; otherwise Topic's natural ordering decides
        // the row order.
        if (mList.size() == 0) {
            NoloadMore();
        } else {
            //给帖子排序
            Collections.sort(mList);
        }

        if (topicAdapter != null) {
            topicAdapter.notifyDataSetChanged();
        }
    }

    private boolean hasTopicAddTime(String addTime) {
        // Matches by exact addTime string with a linear scan, so initData costs pending count
        // times list size.
        for (Topic t : mList) {
            if (addTime.equals(t.getAddTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从数据库获取未上传的正在发布的帖子
     */
    public void getRealeaseTopic() {
        // Pending topics are read only for the "all" type with a logged-in user that has an id.
        // Otherwise releasingTopics is emptied.
        if ((StringUtil.isBlank(topicType) && SharedPrefUtil.getUserBean(mContext) != null && SharedPrefUtil.getUserBean(mContext).getId() != null)) {
            // Pending topics are queried by the stored user's id.
            List<Topic> topics = dao.queryUnTopic(SharedPrefUtil.getUserBean(mContext).getId());
            if (topics != null) {
                UserBean user = SharedPrefUtil.getUserBean(mContext);
                for (int i = 0; i < topics.size(); i++) {
                    // Each pending topic gets the stored user attached, so its row can show the
                    // author before the server returns it.
                    topics.get(i).setUser(user);
                }
                if (releasingTopics == null) {
                    releasingTopics = new ArrayList<Topic>();
                }
                releasingTopics.clear();
                releasingTopics.addAll(topics);
            }

        } else if (releasingTopics != null) {
            releasingTopics.clear();
        }

    }

}
