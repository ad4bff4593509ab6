/*
 * Shows a paged, pull-to-refresh feed of neighbourhood topics, either for the stored location id
 * or for nearby coordinates, optionally filtered by a topic type picked from a popup grid. Each
 * fetch runs LoadTopicSearchTask, which sends the page, mode and type to "topic/search" and adds
 * the result to topiclist. initData then rebuilds mList, the adapter's list, as the user's locally
 * stored unsent topics followed by topiclist. The paging counters and the flags topRefresh,
 * clearOldData and isShowpd are shared by the click handlers, list callbacks and the task, so each
 * caller sets them before starting a search. Topic types and the unfiltered list are cached in
 * shared preferences so the screen can draw before the network answers, and an AMap location
 * request stores fresh coordinates for the nearby mode.
 */
package com.renlera.yinwan.ui;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlera.yinwan.Interface.TopicInterface;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.NeighbourTopicAdapter;
import com.renlera.yinwan.adapter.TopicTypeAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.TopicTypeBean;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.chat.widget.TextPopupWindow;
import com.renlera.yinwan.db.dao.TopicDao;
import com.renlera.yinwan.db.dao.UserDao;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.CommonDialog;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邻里主页面
 */
public class NeighbourMainActivity extends UIBaseActivity implements
		OnClickListener, OnItemClickListener, AMapLocationListener {

	/**
	 * These codes are compared with resultCode in onActivityResult, not with requestCode; REFRESH
	 * is also the request code used when the release screen is started.
	 */
	public static final int MAIN_COMMENT_CHANGE = 2320;// 主页和评论页面同步
	public static final int REFRESH = 1121;
	public static final int REMOVE_POSITION = 123;
	private CustomListView cmlvNeighbout;
	private ImageView ivtop;
	/**
	 * begin is the 1-based page sent as query.begin, total is the totalPage of the last successful
	 * search, and totalLinShi counts pages requested so far, which loadMoreData compares with
	 * total.
	 */
	private int begin = 1;
	private int total = 1;
	private int totalLinShi = 1;
	/**
	 * An empty value means all types: query.type is then left out, the unfiltered list is cached
	 * and unsent topics are shown.
	 */
	private String topicType = "";
	private LinearLayout llNeighbourNoData, llmoreback, llNeighbourpopu;
	private TextView tvmoreleft, tvtittlemore;
	private Button btnmoreright;
	public static int POST_DETAIL = 4213;
	/**
	 * When true, the search task shows the loading dialog; a successful appended page sets it back
	 * to false.
	 */
	private Boolean isShowpd = false;
	private List<TopicTypeBean> topicTypeList = new ArrayList<TopicTypeBean>();
	/**
	 * Backing list of topicAdapter, rebuilt in place by initData so the adapter keeps the same
	 * list object.
	 */
	private List<Topic> mList = new ArrayList<Topic>();
	/**
	 * Server topics gathered over all loaded pages; static, so it is shared by every instance of
	 * this screen, and it is saved to preferences under "list".
	 */
	private static List<Topic> topiclist = new ArrayList<Topic>();
	List<String> productImgList = new ArrayList<String>();// 评论图片
	/**
	 * topRefresh makes the next search result replace topiclist; clearOldData makes the next
	 * appended page clear it first, once.
	 */
	private boolean topRefresh = false;
	private boolean clearOldData = true;
	Drawable d = null;
	Bitmap bm = null;
	private GridView gvtopicType;
	private TopicTypeAdapter topicTypeAdapter;
	private PopupWindow topicTypePopu;
	private NeighbourTopicAdapter topicAdapter;
	private View popuview, content;
	private TextView tvMyLocation, tvNearBy;
	private ImageView ivMyLocation, ivNearBy, ivSendNewTopic;
	private LinearLayout llTypeTitle;
	/**
	 * Stored as strings; both must be non-blank before the nearby tab can be chosen.
	 */
	private String doulat, doulng;
	/**
	 * Stays null until the AMap callback gets a fix, which run() uses to decide whether to stop
	 * location.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	private Context mContext;
	public static NeighbourMainActivity neighbourMainActivity = null;
	private int DeletPosition;
	UserDao userDao ;
	TopicDao dao ;
	/**
	 * true sends query.locationId; false sends query.lng and query.lat instead.
	 */
	private Boolean MyLocation = true;// t==我所在位置、反之
	Handler gPShanHandler = null;
	private LocationManagerProxy aMapLocManager = null;
	public static final int REFRESHLOCALITY = 2222;// 刷新所在位置
	/**
	 * Unsent topics of the current user, created lazily by getRealeaseTopic and put ahead of
	 * server topics in mList.
	 */
	private List<Topic> releasingTopics = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbour_main_layout);
		dao = new TopicDao(NeighbourMainActivity.this);
		userDao = new UserDao(NeighbourMainActivity.this);
		initContext();
		findView();
		// The application object keeps a reference to this screen until onDestroy clears it.
		CommonApplication.getInstance().neighbourMainActivity = this;

		// Both tasks start only with a network connection; without one the screen shows what
		// findView loaded from the cache.
		if (NetUtil.checkNet(mContext)) {
			new LoadTopicListTask().execute();
			new LoadTopicSearchTask().execute();
		} else {
			Toast.makeText(mContext, R.string.NoSignalException,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void initContext() {
		neighbourMainActivity = this;
		mContext = this;
	}

	@Override
	public void findView() {
		super.findView();
		// The coordinates are read from preferences here. A fix saved later also updates
		// these fields, so the nearby tab checks the latest values.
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
		BitmapDrawable bd = (BitmapDrawable) d; // 将d转换成bd的格式
		bm = bd.getBitmap();// 再讲bd转换成bitmap的格式。
		llNeighbourNoData = (LinearLayout) findViewById(R.id.llNeighbourNoData);
		// Cached types and topics are loaded first, and initData runs here while topicAdapter is
		// still null, so it only fills mList; the adapter created below then wraps that filled
		// list.
		topicTypeList = (List<TopicTypeBean>) CustomSharedPref.getData(
				mContext, "topicType", topicTypeList);
		topiclist = (List<Topic>) CustomSharedPref
				.getData(mContext, "list", topiclist);
		initData();
		// With cached topics present the progress bar is hidden at once instead of after the first
		// search.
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
		cmlvNeighbout = (CustomListView) findViewById(R.id.cmlvNeighbout);
		topicAdapter = new NeighbourTopicAdapter(mContext, mList, topicInterface);
		topicAdapter.isLocation(MyLocation);
		cmlvNeighbout.setAdapter(topicAdapter);
		cmlvNeighbout.setAutoLoadMore(true);
		cmlvNeighbout.setCanRefresh(true);
		cmlvNeighbout.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		cmlvNeighbout
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						loadRefresh();
					}
				});
		// Location is requested one second after setup, through the same runnable the
		// failed-location dialog reposts.
		gPShanHandler = new Handler();
		gPShanHandler.postDelayed(runnable, 1*1000);
	}

	/**
	 * Asks the "lbs" provider for updates every 2000 ms or 10 m. A NullPointerException here is
	 * caught and ignored, so no request is made and the stored coordinates stay in use.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				aMapLocManager = LocationManagerProxy
						.getInstance((Context) mContext);
				aMapLocManager.requestLocationUpdates("lbs", 2000, 10,
						NeighbourMainActivity.this);
			} catch (NullPointerException e) {
			}
		}
	};
	/**
	 * Sends only the server delete; the displayed list is not touched here.
	 */
	public void deletTopci(int DeleteTopic){
		new  LoadDeletTask(DeleteTopic).execute();
	}
	public void favoriteTopci(int favoriteId){
		new LoadFavoriteTask(favoriteId).execute();
	}
	/**
	 * The application flag is cleared each time the screen shows. When Constants.TIPICREFRESH is
	 * set, paging is reset and page 1 is loaded as a refresh that replaces topiclist; the flag
	 * itself is not cleared here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CommonApplication.getInstance().hasNewTipic = false;
		CommonApplication.getInstance().neighbourMainActivity = this;
		neighbourMainActivity = this;
		if (Constants.TIPICREFRESH) {
			clearOldData = true;
			topRefresh = true;
			initialize();
			new LoadTopicSearchTask().execute();
		}
	}

	/**
	 * Resets only the paging counters; callers set clearOldData, topRefresh or isShowpd themselves
	 * as needed.
	 */
	public void initialize() {
		begin = 1;
		total = 1;
		totalLinShi = 1;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvMyLocation:
			tvMyLocation.setTextColor(getResources().getColor(R.color.red));
			tvNearBy.setTextColor(getResources().getColor(
					R.color.color_text_black));
			// Switching to my location resets paging and sets clearOldData, so page 1 replaces the
			// old list instead of being appended to it.
			MyLocation = true;
			ivMyLocation.setVisibility(View.VISIBLE);
			ivNearBy.setVisibility(View.INVISIBLE);
			initialize();
			clearOldData = true;
			new LoadTopicSearchTask().execute();// 加载最新话题
			break;
		case R.id.tvNearBy:
			// Without both coordinates the mode is not changed; the dialog's state 2 lets the user
			// start the location request again.
			if (StringUtil.isBlank(doulat) || StringUtil.isBlank(doulng))
				showDialog(0, "定位失败,确保定位服务已打开", 2);
			else {
				clearOldData = true;
				ivMyLocation.setVisibility(View.INVISIBLE);
				ivNearBy.setVisibility(View.VISIBLE);
				MyLocation = false;
				tvMyLocation.setTextColor(getResources().getColor(
						R.color.color_text_black));
				tvNearBy.setTextColor(getResources().getColor(R.color.red));
				initialize();
				new LoadTopicSearchTask().execute();// 加载附近话题
			}
			break;
		case R.id.llmoreback:// 返回

			finish();
			break;
		case R.id.btnmoreright:// 发布话题
		case R.id.ivSendNewTopic:
			// Only a logged-in user reaches the release screen, started for a result with REFRESH.
			if (SharedPrefUtil.checkLogin(mContext)) {
				Intent inputintent = new Intent(mContext,
						ReleaseTopicActivity.class);
				startActivityForResult(inputintent, REFRESH);
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
			}

			break;
		case R.id.llTypeTitle:// 话题类型
			initPopWindow();
			break;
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
		// Returning from the detail screen reloads the cached list, which that screen may have
		// changed, before the result code is handled.
		if (requestCode == POST_DETAIL) {// 话题详情返回
			topiclist = (List<Topic>) CustomSharedPref.getData(mContext, "list",
					topiclist);
			initData();
		}
		switch (resultCode) {
		// After a new topic is published the filter goes back to all types and the list is
		// emptied, so the first page comes back under the loading dialog.
		case REFRESH:// 发布新话题刷新
			initialize();
			isShowpd = true;
			topicType = "";
			tvtittlemore.setText("全部");
			topiclist.clear();
			new LoadTopicSearchTask().execute();
			break;

		case REFRESHLOCALITY:// 刷新
			 // Rebuilds mList from the current topiclist and unsent topics without a server call.
			 initData();
			break;
		case REMOVE_POSITION:// 话题详情页面返回数据刷新
			// The adapter set DeletPosition when the topic was tapped. If it is outside the list,
			// the exception is caught and the list is left as it is.
			try {
				mList.remove(topicAdapter.DeletPosition);
			} catch (java.lang.IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			topicAdapter.notifyDataSetChanged();
			break;
		case MAIN_COMMENT_CHANGE:// 评论或收藏操作
			topicAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}
	public void NoloadMore(){
		if (cmlvNeighbout != null) {
			cmlvNeighbout.onNoLoadMore();
		}
	}

	/**
	 * totalLinShi is raised at once, before the delayed load, and lowered again with begin if
	 * there is no network. Example: total 3, totalLinShi 1: first call makes it 2 and loads page
	 * 2; next makes it 3 and loads page 3; then 3 < 3 fails and no-more is shown.
	 */
	protected void loadMoreData() {

		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					if (NetUtil.checkNet(NeighbourMainActivity.this)) {

						new LoadTopicSearchTask().execute();

					} else {
						Toast.makeText(NeighbourMainActivity.this,
								R.string.NoSignalException, Toast.LENGTH_SHORT)
								.show();
						begin--;
						totalLinShi--;
					}
					cmlvNeighbout.onLoadMoreComplete();

				}
			}, 500);
			totalLinShi++;
		} else {
			cmlvNeighbout.onNoLoadMore();
		}
	}

	/**
	 * After 500 ms page 1 is loaded with topRefresh set, so the result replaces topiclist; total
	 * is left until the result sets it. The refresh indicator ends as soon as the task starts, not
	 * when its result arrives.
	 */
	protected void loadRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				topRefresh = true;
				begin = 1;
				totalLinShi = 1;
				if (NetUtil.checkNet(NeighbourMainActivity.this)) {
					new LoadTopicSearchTask().execute();

				} else {
					Toast.makeText(NeighbourMainActivity.this,
							R.string.NoSignalException, Toast.LENGTH_SHORT)
							.show();
				}
				cmlvNeighbout.onRefreshComplete();
			}
		}, 500);
	}

	/**
	 * Besides running the delayed loads, a message with what -100 triggers a refresh; other
	 * messages are ignored.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -100:
				loadRefresh();
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int posotion,
			long id) {
	}

	// 长按话题时弹出显示话题内容的窗口
	private TopicInterface topicInterface = new TopicInterface() {

		@Override
		public void onLongClick(Topic t,int position) {
			content = findViewById(R.id.root_layout);
			TextPopupWindow mPopupWindow = new TextPopupWindow(mContext,
					t.getContent());
			mPopupWindow.showPopupWindow(content);
		}
	};

	/**
	 * Each call inflates a new popup view and a new TopicTypeAdapter over topicTypeList, so types
	 * loaded later show on the next opening.
	 */
	private void initPopWindow() {
		// 获取话题类型弹窗布局的视图
		popuview = LayoutInflater.from(this).inflate(
				R.layout.topic_type_popu_listlayout, null);
		llNeighbourpopu = (LinearLayout) popuview
				.findViewById(R.id.llNeighbourpopu);
		llNeighbourpopu.setOnClickListener(this);
		gvtopicType = (GridView) popuview.findViewById(R.id.gvtopicType);
		topicTypeAdapter = new TopicTypeAdapter(this, topicTypeList);
		gvtopicType.setAdapter(topicTypeAdapter);
		gvtopicType.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The synthetic "全部" entry added by LoadTopicListTask maps to an empty type, which
				// means no type filter.
				if (topicTypeList.get(position).getName().equals("全部")) {
					topicType = "";
				} else {
					topicType = topicTypeList.get(position).getName();
				}

				tvtittlemore.setText(topicTypeList.get(position).getName());
				topicTypeAdapter.notifyDataSetChanged();
				// Both lists are cleared and paging reset so the first page of the new type fills
				// an empty list under the loading dialog.
				topiclist.clear();
				mList.clear();
				isShowpd = true;
				initialize();
				topicTypePopu.dismiss();
				new LoadTopicSearchTask().execute();
			}
		});
		topicTypePopu = new PopupWindow(popuview, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// 设置点击窗口外边窗口消失
		topicTypePopu.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		topicTypePopu.setTouchable(true);
		// On older platform versions a PopupWindow without a background drawable does not dismiss
		// on outside touches.
		topicTypePopu.setBackgroundDrawable(new BitmapDrawable());
		// 在话题类型标题下方显示popupWindow
		topicTypePopu.showAsDropDown(llTypeTitle);
		// 设置popupWindow关闭监听，关闭时恢复向下的箭头
		topicTypePopu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ivtop.setBackgroundResource(R.drawable.state_downward);
			}
		});
		// The arrow points up while the popup is open; the dismiss listener sets it back.
		ivtop.setBackgroundResource(R.drawable.state_upward);

	}

	/**
	 * 加载话题类型
	 * */
	class LoadTopicListTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Calls "topic/type" with no parameters; a SystemException yields null, which
		 * onPostExecute reports as a load failure.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				object = new BusinessHelper().call("topic/type", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						// On success the list becomes a synthetic "全部" entry with an empty icon
						// followed by the server types, and is cached under "topicType"; a FAIL
						// status leaves the list unchanged.
						final List<TopicTypeBean> temp = TopicTypeBean
								.constractList(result.getJSONArray("topicTypes"));
						topicTypeList.clear();
						TopicTypeBean topBean = new TopicTypeBean();
						topBean.setName("全部");
						topBean.setIcon("");
						topicTypeList.add(0, topBean);
						topicTypeList.addAll(temp);
 						CustomSharedPref.setData(mContext, "topicType",
								topicTypeList);
					} else if (status == Constants.FAIL) {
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
	 * 搜索话题
	 * 
	 * */
	class LoadTopicSearchTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

			if (isShowpd) {
				// pd is created once and reused by later searches.
				if (pd == null) {
					pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
				}
				pd.show();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Both modes send the token when present, the type when set, newest-first ordering
				// and the page; my location adds query.locationId, nearby adds query.lng and
				// query.lat.
				if (MyLocation) {
					if (!StringUtil.isBlank(SharedPrefUtil.getToken(mContext) + ""))
						parameters.add(new PostParameter("accessToken",
								SharedPrefUtil.getToken(mContext)));

					parameters.add(new PostParameter("query.locationId",
							SharedPrefUtil.getLocationId(mContext)));
					if (!StringUtil.isBlank(topicType)) {
						parameters.add(new PostParameter("query.type",
								topicType));
					}
					parameters.add(new PostParameter("query.order", "addTime"));
					parameters.add(new PostParameter("query.desc", "true"));
					parameters.add(new PostParameter("query.begin", begin));
				} else {
					if (!StringUtil.isBlank(SharedPrefUtil.getToken(mContext)))
						parameters.add(new PostParameter("accessToken",
								SharedPrefUtil.getToken(mContext)));
					if (!StringUtil.isBlank(topicType)) {
						parameters.add(new PostParameter("query.type",
								topicType));
					}
					parameters.add(new PostParameter("query.order", "addTime"));
					parameters.add(new PostParameter("query.desc", "true"));
					parameters.add(new PostParameter("query.begin", begin));
					parameters.add(new PostParameter("query.lng", doulng));
					parameters.add(new PostParameter("query.lat", doulat));
				}
				object = new BusinessHelper().call("topic/search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed only when isShowpd is still true, matching the case in which
			// onPreExecute showed it.
			if (isShowpd) {
				if (pd != null) {
					pd.dismiss();
				}
			}
			if (result != null) {
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						final List<Topic> temp = Topic.constractList(result
								.getJSONArray("topics"));
						topicAdapter.isLocation(MyLocation);
						// A pull-to-refresh replaces the whole list with page 1.
						// Otherwise the first page after a filter or mode change clears the list
						// once, and later pages are appended.
						if (topRefresh) {
							topiclist.clear();
							topiclist.addAll(temp);
							initData();
							topRefresh = false;
						} else {
							if (clearOldData) {
								topiclist.clear();
								clearOldData = false;
							}
							topiclist.addAll(temp);
							isShowpd = false;
						}
						// A single page means no more can be loaded, so the list footer is
						// switched off at once.
						total = result.getInt("totalPage");
						if (total == 1) {
							NoloadMore();
						}
						initData();
						llNeighbourNoData.setVisibility(View.GONE);
						cmlvNeighbout.setVisibility(View.VISIBLE);
						// Only unfiltered results are cached, so the "list" entry always holds
						// all-types topics.
						if (StringUtil.isBlank(topicType)) {
							CustomSharedPref.setData(
									NeighbourMainActivity.this, "list",
									topiclist);
						}
						
						progressbar.setVisibility(View.GONE);
					} else if (status == Constants.FAIL) {
						// A FAIL status is shown as an empty feed: topiclist is cleared and the
						// no-data view replaces the list.
						topiclist.clear();
						llNeighbourNoData.setVisibility(View.VISIBLE);
						cmlvNeighbout.setVisibility(View.GONE);
						initData();
						progressbar.setVisibility(View.GONE);
					} else if (status == Constants.RELOGIN) {
						// The login screen gets this class so it can come back here after login.
						reLoginAction(NeighbourMainActivity.class);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error mList is still rebuilt from what topiclist already holds.
					initData();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					initData();
					Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
				}

			} else {
				initData();
				ToastUtil.showShort(mContext, "数据加载失败");
			}
		}
	}

	// 提示对话框，state为2时点击确定重新开始定位
	public void showDialog(int indx, String strtitle, int state) {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(strtitle);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (state) {
						case 2:
							gPShanHandler.postDelayed(runnable, 1*1000);
							break;

						default:
							break;
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * HasNext and NextClass are passed so the login screen can open nextClass afterwards; this
	 * screen finishes.
	 */
	public void reLoginAction(Class<?> nextClass) {
		Intent intentlogin = new Intent(mContext, LoginActivity.class);
		intentlogin.putExtra("HasNext", true);
		intentlogin.putExtra("NextClass", nextClass);
		startActivity(intentlogin);
		finish();
	}

	/**
	 * A plain platform location stops updates without storing any coordinates.
	 */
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

	/**
	 * Coordinates are saved to preferences and to the fields only when the city text is not blank;
	 * in either case updates stop after the first non-null fix.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			aMapLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			if (!StringUtil.isBlank((location.getCity() + ""))) {
				SharedPrefUtil.setLat(mContext, geoLat + "");
				SharedPrefUtil.setLng(mContext, geoLng + "");
				doulat = geoLat + "";
				doulng = geoLng + "";
			}
			aMapLocManager.destory();
			stopLocation();
		}

	}

	/**
	 * Stops location when no AMap fix has arrived yet.
	 */
	public void run() {
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}

	/**
	 * Location is stopped on pause; onResume does not start it again.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		stopLocation();// 停止定位

	}

	/**
	 * 销毁定位
	 */

	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();

		}
		aMapLocManager = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonApplication.getInstance().neighbourMainActivity = null;
		// The static reference is cleared only if it still points to this instance, since a newer
		// instance may have replaced it.
		if (neighbourMainActivity == this) {
			neighbourMainActivity = null;
		}
		// Removing the pending runnable keeps a location request from starting after the screen is
		// gone.
		gPShanHandler.removeCallbacks(runnable);
		stopLocation();
	}

	/**
	 * Unsent topics come first and server topics follow. Example: 2 unsent and 10 server topics
	 * give 12 rows, unsent at positions 0 and 1, so adapter positions index mList, not topiclist.
	 * An empty result switches off load-more.
	 */
	private void initData() {
		mList.clear();
		getRealeaseTopic();
		if (releasingTopics != null && releasingTopics.size() > 0) {
			mList.addAll(releasingTopics);
		}
		if (topiclist!=null&&topiclist.size() > 0) {
			mList.addAll(topiclist);
		}
		
		if (topicAdapter != null) {
			topicAdapter.notifyDataSetChanged();
		}
		if (mList.size() == 0) {
			NoloadMore();
		}
	}

	/**
	 * The stored unsent topics are reloaded only when no type filter is set and a user with an id
	 * is stored. With a type filter set releasingTopics is emptied; otherwise it keeps what it held.
	 */
	public void getRealeaseTopic() {
		if (StringUtil.isBlank(topicType)) {
			if(SharedPrefUtil.getUserBean(mContext)==null||SharedPrefUtil.getUserBean(mContext).getId()==null){
				return;
			}
			// Unsent topics of the stored user id are read from the local database and given the
			// stored user so the adapter can show the author.
			List<Topic> topics = dao.queryUnTopic(SharedPrefUtil.getUserBean(mContext).getId());
			if (topics != null) {
				UserBean user = SharedPrefUtil.getUserBean(mContext);
				for (int i = 0; i < topics.size(); i++) {
					topics.get(i).setUser(user);
				}
				if (releasingTopics == null)
					releasingTopics = new ArrayList<Topic>();
				releasingTopics.clear();
				releasingTopics.addAll(topics);
			}
		} else if (releasingTopics != null) {
			releasingTopics.clear();
		}

	}
	/**
	 * Posts the token and topic id to "topic/delete"; only a missing or unparsable response shows
	 * a toast.
	 */
	class LoadDeletTask extends AsyncTask<String, Void, JSONObject> {
		private int DeleteTopic ;
		public LoadDeletTask(int DeleteTopic) {
			this.DeleteTopic = DeleteTopic;
		}
		@Override
		protected void onPreExecute() {

		
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("id", DeleteTopic));
				object = new BusinessHelper().call("topic/delete", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						
					} else if (status == Constants.FAIL) {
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
	 * Posts the token and topic id to "favorite/topic"; a RELOGIN status shows the server's msg
	 * and sends the user to log in again.
	 */
	class LoadFavoriteTask extends AsyncTask<String, Void, JSONObject> {
		private int favoriteId ;
		public LoadFavoriteTask(int favoriteId) {
			this.favoriteId = favoriteId;
		}
		@Override
		protected void onPreExecute() {

		
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));
				parameters.add(new PostParameter("favorite.topic.id", favoriteId));
				object = new BusinessHelper().call("favorite/topic", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						
					} else if (status == Constants.FAIL) {
						
					}else if(status == Constants.RELOGIN){
						Toast.makeText(mContext, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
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

}
