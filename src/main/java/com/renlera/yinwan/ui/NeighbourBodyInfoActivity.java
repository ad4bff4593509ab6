/*
 * Shows one user's profile header (photo, nickname, intro) above a paged list of that user's
 * topics from the "topic/search" call, with like toggles, deletion of the viewer's own posts,
 * image previews and a detail screen. onCreate reads the UserBean extra, wires the views, fills
 * the header and starts the first LoadTopicSearchTask; later pages come from loadMoreData, which
 * raises begin and reruns the same task, appending to topiclist. Like and delete change topiclist
 * first and refresh the adapter, then start LoadFavoriteTask or LoadDeletTask with the topic id
 * left in favoriteId or DeleteTopic. onActivityResult patches topiclist from the returned result
 * code, using row indexes saved when a row was opened.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.bean.UserBean;
import com.renlera.yinwan.chat.activity.ChatActivity;
import com.renlera.yinwan.chat.utils.SmileUtils;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.CircularImage;
import com.renlera.yinwan.widget.CommonDialog;
import com.renlera.yinwan.widget.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

/**
 * Row taps are handled by listeners set on each row's views in MyListAdapter, so the activity's
 * onItemClick stays empty.
 */
public class NeighbourBodyInfoActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout llmoreback;
	private TextView tvmoreleft;

	private CircularImage ivUserPhoto;
	private TextView tvBodyName;
	private TextView tvBodyinfo;
	/**
	 * Page number sent as query.begin; starts at 1 and is raised by one for each page loadMoreData
	 * requests.
	 */
	private int begin = 1;
	/**
	 * Page count from the last response's totalPage; loadMoreData stops asking once totalLinShi
	 * reaches it.
	 */
	private int total = 1;
	/**
	 * Pages requested so far, including the first; it goes up as soon as a load is scheduled and
	 * back down if that load finds no network.
	 */
	private int totalLinShi = 1;
	/**
	 * Topic id read by LoadFavoriteTask when it runs; set by the like click just before the task
	 * starts.
	 */
	private int favoriteId;
	private LinearLayout llSendMessage;
	private UserBean userBean;
	private TextView tvSendMessage;
	private CustomListView cmlvBodyPrivate;
	private MyListAdapter myListAdapter;
	private View headview;
	private Context mContext;
	private Handler mHandler;
	private Animation animation;
	/**
	 * Index in topiclist of the row whose like button was tapped last.
	 */
	private int positonId;
	private List<Topic> topiclist = new ArrayList<Topic>();
	List<String> productImgList = new ArrayList<String>();
	private ImageAdapter imageAdapter;
	private List<String> topicImagelist = new ArrayList<String>();
	private String[] imagelist;
	/**
	 * Result code matched in onActivityResult; it folds comment and like changes from the detail
	 * screen back into the row.
	 */
	private static final int COMMENT = 4213;
	/**
	 * Index of the row last opened in the detail screen, used by the COMMENTCHANGE branch.
	 */
	private int indexcomment;
	private int DeletPosition;//刷新删除的位置
	/**
	 * REFRESH is the request code for the post-topic screen; COMMENTCHANGE and DELETEPOSTION are
	 * result codes handled in onActivityResult, and DELETEPOSTION also serves as the request code
	 * when the detail screen opens.
	 */
	public static final int REFRESH = 1121;
	public	static final int COMMENTCHANGE =2323;
	public	static final int DELETEPOSTION =123;
	private int DeleteTopic;//topic的id
	List<String> list = new ArrayList<String>();
	private View neighbourNoDataView;
	/**
	 * Set in fillData: true only when a user is logged in and the shown profile has that user's
	 * id; it picks the header button's action and the empty-list layout.
	 */
	private Boolean isMyself = false;
	private Button btnmoreright;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbour_bodyinfo_layout);
		// The rest of setup reads userBean without a null check, so the "bodyInfo" extra must be
		// present.
		userBean = (UserBean) this.getIntent().getSerializableExtra("bodyInfo");
		// Order matters: mContext must be set before findView loads the animation with it, and
		// findView must create the header views before fillData writes into them.
		initContext();
		findView();
		fillData();
		
		// Loads page 1; loadMoreData fetches the next pages.
		new LoadTopicSearchTask().execute();
	}

	@Override
	public void initContext() {
		super.initContext();
		mContext = this;
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		neighbourNoDataView = findViewById(R.id.neighbour_nodata_view);
		llmoreback.setOnClickListener(this);
		cmlvBodyPrivate = (CustomListView) findViewById(R.id.cmlvBodyPrivate);
		cmlvBodyPrivate.setOnItemClickListener(this);
		// The adapter reads topiclist directly, so every later change to that list is shown by
		// calling notifyDataSetChanged.
		myListAdapter = new MyListAdapter(NeighbourBodyInfoActivity.this);
		cmlvBodyPrivate.setAutoLoadMore(true);
		cmlvBodyPrivate.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		mHandler = new Handler();
		// Shared animation played by amintion for the floating +1/-1 beside a like button.
		animation = AnimationUtils.loadAnimation(mContext, R.anim.nn);
		headview = getLayoutInflater().inflate(R.layout.body_info_head_layout,
				null);
		ivUserPhoto = (CircularImage) headview.findViewById(R.id.ivUserPhoto);
		tvBodyName = (TextView) headview
				.findViewById(R.id.tvBodyName);
		tvBodyinfo = (TextView) headview
				.findViewById(R.id.tvBodyinfo);
		llSendMessage = (LinearLayout) headview
				.findViewById(R.id.llSendMessage);
		llSendMessage.setOnClickListener(this);
		tvSendMessage = (TextView) headview.findViewById(R.id.tvSendMessage);
		
		// The profile header is inflated once and added to the list before the adapter is set, so
		// it scrolls with the topics.
		cmlvBodyPrivate.addHeaderView(headview, null, true);
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		cmlvBodyPrivate.setAdapter(myListAdapter);
	}

	@Override
	public void fillData() {
		super.fillData();
		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(userBean.getPhoto(), ivUserPhoto);
		tvBodyName.setText(userBean.getNickname());
		// The intro is written only when it is not blank; otherwise the layout's own text stays.
		if (!StringUtil.isBlank(userBean.getIntro() + "")) {
			tvBodyinfo.setText(userBean.getIntro() + "");
		}
		// The stored user is compared only after the login check; logged out, the page is always
		// treated as someone else's.
		if (SharedPrefUtil.checkLogin(mContext)) {
			if (userBean.getId().equals(SharedPrefUtil.getUserBean(this).getId())) {
				isMyself = true;
				tvSendMessage.setText("发动态");
				tvmoreleft.setText("我的主页");
			}else{
				tvSendMessage.setText("发消息");
				tvmoreleft.setText("个人主页");
				isMyself = false;
			}
		}else{
			tvSendMessage.setText("发消息");
			tvmoreleft.setText("个人主页");
			isMyself = false;
		}
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.llSendMessage:
			// The stored flag is compared as the string "false"; when it matches, neither posting
			// nor chatting starts.
			if (SharedPrefUtil.getLocationSns(mContext).equals("false")) {
				Toast.makeText(mContext, "该小区暂时未开通邻里功能",
						Toast.LENGTH_SHORT).show();
			} else {
				// 自己的主页发动态，他人的主页发起聊天
				if (SharedPrefUtil.checkLogin(mContext)) {
					if (isMyself) {
						Intent inputintent = new Intent(this,ReleaseTopicActivity.class);
						// onActivityResult switches on the result code the post screen returns,
						// not on REFRESH.
						startActivityForResult(inputintent,REFRESH );
					}else{
						//创建会话
						Intent cintent = new Intent(mContext,	ChatActivity.class);
						cintent.putExtra("userId", userBean.getEasemobId()+"");// 对方环信id
						cintent.putExtra("nickName", userBean.getNickname()+"");// 对方昵称
						cintent.putExtra("photo", userBean.getPhoto()+"");// 对方的头像
						cintent.putExtra("chatType", 1);// 聊天类型
						startActivity(cintent);
					}
				}else{
					// Not logged in: both actions fall back to the login screen.
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the view visible, plays the shared animation on it and posts a hide 1000 ms later on a
	 * new Handler; every tap posts its own hide.
	 */
	private void amintion(View view) {
		view.setVisibility(View.VISIBLE);
		final View target = view;
		view.startAnimation(animation);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				target.setVisibility(View.GONE);
			}
		}, 1000);

	}

	/**
	 * Sizes the grid to the summed heights of its rows, taking one item view per row. Rows: with
	 * 3, 6 or 9 images the count is count/3 (1, 2, 3); otherwise it is count/3 + 1 in integer
	 * division, so 2 images give 1 row, 4 give 2, 5 give 2. Does nothing until imageAdapter has
	 * been assigned.
	 */
	public void setListViewHeight(GridView gridView) {
		if (imageAdapter != null) {
			int totalHeight = 0;
			int size;
			if (imageAdapter.getCount() == 3 || imageAdapter.getCount() == 6
					|| imageAdapter.getCount() == 9) {
				size = (int) Math.ceil(imageAdapter.getCount() / 3);
			} else {
				size = (int) Math.ceil(imageAdapter.getCount() / 3) + 1;
			}
			// 整个GridView尺寸跟每个item和行数有关系
			for (int i = 0; i < size; i++) {
				View listItem = imageAdapter.getView(i, null, gridView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			// 设置margin
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
			mlp.setMargins(0, 0, 0, 0);
			gridView.setLayoutParams(params);
		}
	}

	/**
	 * Binds each entry of topiclist to a row; getItem returns the position, not the Topic.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Overwritten on every bind; the click listeners below read topiclist with the final
		 * position or a view tag instead.
		 */
		Topic topic;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return topiclist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// Standard holder pattern: views are looked up once per inflated row and reused
			// through the tag.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.neighbour_bodyinfo_item_layout,
								null);
				viewHolder = new ViewHolder();
				viewHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tvUserName);
				viewHolder.tvLocationName = (TextView) convertView
						.findViewById(R.id.tvLocationName);
				viewHolder.tvAddTime = (TextView) convertView
						.findViewById(R.id.tvAddTime);
				viewHolder.tvCountent = (TextView) convertView
						.findViewById(R.id.tvCountent);

				viewHolder.tvAgreeCount = (TextView) convertView
						.findViewById(R.id.tvAgreeCount);
				viewHolder.tvCommentCount = (TextView) convertView
						.findViewById(R.id.tvCommentCount);
				viewHolder.ivComment = (ImageView) convertView
						.findViewById(R.id.ivComment);
				viewHolder.ivOnleOnebody = (ImageView) convertView
						.findViewById(R.id.ivOnleOnebody);
				viewHolder.ivAgreeCount = (ImageView) convertView
						.findViewById(R.id.ivAgree);
				viewHolder.tvAnimationAdd = (TextView) convertView
						.findViewById(R.id.tvAnimationAdd);
				viewHolder.gvTopicImage = (GridView) convertView
						.findViewById(R.id.gvTopicImage);
				viewHolder.llNeighbourInfo = (LinearLayout) convertView
						.findViewById(R.id.llNeighbourInfo);
				viewHolder.tvType = (TextView) convertView
						.findViewById(R.id.tvType);
				viewHolder.tvBodyinfoDelet = (TextView) convertView
						.findViewById(R.id.tvBodyinfoDelet);
				viewHolder.llBodyInfoAgree = (LinearLayout) convertView
						.findViewById(R.id.llAgree);
				viewHolder.tvBodyinfoDelet = (TextView) convertView
						.findViewById(R.id.tvBodyinfoDelet);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			topic = topiclist.get(position);
			// The location line is always hidden on a single user's page.
			viewHolder.tvLocationName.setVisibility(View.GONE);
			if (StringUtil.isBlank(topic.getType() + "")) {
				viewHolder.tvType.setVisibility(View.GONE);
			} else {
				viewHolder.tvType.setVisibility(View.VISIBLE);
				viewHolder.tvType.setText(topic.getType());
			}
			viewHolder.tvUserName.setText(topic.getUser().getNickname());
			viewHolder.tvAddTime.setText(topic.getAddTime());
			String content = topiclist.get(position).getContent();

			// Exceptions from building the smiley text are only logged, so one bad post does not
			// stop the list from drawing.
			try {
				if (!StringUtil.isBlank(content)) {
					viewHolder.tvCountent.setVisibility(View.VISIBLE);
					viewHolder.tvCountent.setText(SmileUtils
							.getSmallSmiledText(mContext, content));
				} else {
					viewHolder.tvCountent.setVisibility(View.GONE);
				}

			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			}
			// The like count is kept as a String and set directly; the comment count is numeric,
			// so it gets + "" to avoid setText(int), which treats an int as a resource id.
			viewHolder.tvAgreeCount.setText(topic.getLikeSize());
			viewHolder.tvCommentCount.setText(topic.getCommentSize() + "");

			// Row views carry their list position in the tag, so a click finds its topic even
			// after the view is recycled.
			viewHolder.ivAgreeCount.setTag(position);
		    viewHolder.llBodyInfoAgree.setTag(position);
			if (topiclist.get(position).getIsLike()) {
				viewHolder.ivAgreeCount
						.setImageResource(R.drawable.thumbs_up_activation);
			} else {
				viewHolder.ivAgreeCount.setImageResource(R.drawable.top_thumbs_up);
			}
			viewHolder.tvAnimationAdd.setTag(position);
			final TextView tvAnimatiAdd = viewHolder.tvAnimationAdd;
			// Flips the like state locally, changes the string count by one through parseInt,
			// shows +1 or -1, refreshes the list, then sends the request. Example: liked with "4"
			// becomes unliked "3" with "-1"; unliked "4" becomes liked "5" with "+1". A count that
			// is not a number throws NumberFormatException. The same request goes out for a like
			// or an unlike.
			viewHolder.llBodyInfoAgree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					positonId = index;
					// positonId comes from the tag and favoriteId from the bound position; both
					// name the same row, since the tag was set in this bind.
					favoriteId = topiclist.get(position).getId();
					if (!SharedPrefUtil.checkLogin(mContext)) {
						Intent login = new Intent(mContext, LoginActivity.class);
						startActivity(login);
					} else {
						if (topiclist
								.get(positonId).getIsLike()) {
							topiclist
									.get(positonId).setIsLike(false);
							topiclist
									.get(positonId)
									.setLikeSize(
											Integer.parseInt(topiclist
													.get(positonId)
													.getLikeSize()) - 1 + "");
							tvAnimatiAdd.setText("-1");
							// Sets the shared TIPICREFRESH flag in Constants to record that topics
							// changed on this screen.
							Constants.TIPICREFRESH =true;
							amintion(tvAnimatiAdd);
						} else {
							topiclist
									.get(positonId).setIsLike(true);
							topiclist
									.get(positonId)
									.setLikeSize(
											Integer.parseInt(topiclist
													.get(positonId)
													.getLikeSize()) + 1 + "");
							tvAnimatiAdd.setText("+1");
							Constants.TIPICREFRESH =true;
							amintion(tvAnimatiAdd);
						}
						myListAdapter.notifyDataSetChanged();
						new LoadFavoriteTask().execute();
					}
				}

			});
			// The delete button shows only on posts whose author id equals the logged-in user's
			// id.
			if (SharedPrefUtil.checkLogin(mContext)) {
				if (topiclist.get(position).getUser().getId().equals(SharedPrefUtil.getUserBean(mContext).getId())) {
					viewHolder.tvBodyinfoDelet.setVisibility(View.VISIBLE);
				}else{
					viewHolder.tvBodyinfoDelet.setVisibility(View.GONE);
				}
			}else{
				viewHolder.tvBodyinfoDelet.setVisibility(View.GONE);
			}
			viewHolder.tvBodyinfoDelet.setTag(position);
			viewHolder.tvBodyinfoDelet
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int indx = (Integer) v.getTag();
							// DeleteTopic must be set before the dialog, because LoadDeletTask
							// reads that field when it runs, not a value passed in.
							DeleteTopic = topiclist.get(position).getId();
							showDeletDialog(indx);
						}
					});
			viewHolder.llNeighbourInfo.setTag(position);
			viewHolder.llNeighbourInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Before opening the detail screen: the row index goes to DeletPosition and
					// indexcomment for onActivityResult, the Topic is cached under "postDetail",
					// and COMMENTLIKE takes the row's current like state so the COMMENT branch can
					// see whether it changed.
					Intent detailintent = new Intent(mContext,NeighbourBodyPostDetailActivity.class);
					 DeletPosition =(Integer) v.getTag();
					 indexcomment = DeletPosition;
					((CommonApplication) getApplicationContext()).sethmCache(
							"postDetail", topiclist.get(position));
					Constants.COMMENTLIKE = topiclist.get(position).getIsLike();
					startActivityForResult(detailintent, DELETEPOSTION);
				}
			});
			viewHolder.gvTopicImage.setTag(position);
			
			// One list is reused for every row and refilled here on each bind. The single-image
			// code below reads it through list; the grid's adapter keeps its own copy.
			topicImagelist.clear();
			// Images arrive as one comma-separated string. Example: "a,b" gives two entries and
			// the grid; "a" gives one entry and the single image view; a blank value gives one ""
			// entry, so list.get(0) below still has an element and the single image is hidden.
			if (!StringUtil.isBlank(topiclist.get(position).getImgs() + "")) {
				imagelist = topiclist.get(position).getImgs().split(",");
				for (int i = 0; i < imagelist.length; i++) {
					topicImagelist.add(imagelist[i]);
				}
			} else {
				topicImagelist.add("");
			}
			// ImageAdapter copies its images from list, so list must point at this row's images
			// before the grid's adapter is made.
			list = topicImagelist;
			if (topicImagelist.size() > 1) {
				viewHolder.ivOnleOnebody.setVisibility(View.GONE);
				viewHolder.gvTopicImage.setVisibility(View.VISIBLE);
				// The adapter stores position - 1 and its click adds 1 back, so it reaches this
				// row again: position 3 is stored as 2 and read as topiclist.get(3).
				// setListViewHeight runs here because it measures through the imageAdapter field
				// just assigned.
				imageAdapter = new ImageAdapter(position-1, topicImagelist.size());
				setListViewHeight(viewHolder.gvTopicImage);
				viewHolder.gvTopicImage.setAdapter(imageAdapter);
			} else {
				if (!StringUtil.isBlank(list.get(0) + "")) {
					viewHolder.ivOnleOnebody.setVisibility(View.VISIBLE);
					((CommonApplication) getApplicationContext()).getImgLoader()
							.DisplayImage(list.get(0) + "!middle.jpg",
									viewHolder.ivOnleOnebody);
				} else {
					viewHolder.ivOnleOnebody.setVisibility(View.GONE);
				}
				viewHolder.gvTopicImage.setVisibility(View.GONE);

			}
			final ImageView img = viewHolder.ivOnleOnebody;
			viewHolder.ivOnleOnebody.setTag(position);
			// Opens the preview with every image of the row cached under "neighbourImgList" and
			// the picture on screen passed as PNG bytes. The cast assumes the view holds a
			// BitmapDrawable.
			viewHolder.ivOnleOnebody.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int indx = (Integer) v.getTag();
					 List<String> tempImgs = new ArrayList<String>() ;
					 String [] temourls = topiclist.get(indx).getImgs().split(",");
							for (int i=0;i<temourls.length;i++) {
								tempImgs.add(temourls[i]);
							}
							((CommonApplication) getApplicationContext())
							.sethmCache("neighbourImgList", tempImgs);
					Bitmap bmp = ((BitmapDrawable) (img).getDrawable())
							.getBitmap();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bitmapByte = baos.toByteArray();
					Intent intent = new Intent(mContext, ViewPagerActivity.class);
					intent.putExtra("productName", "图片预览");
					intent.putExtra("bitmap", bitmapByte);
					intent.putExtra("fromNeighbour", true);
					// Preview positions count from 1: the single image is 1 and a grid cell passes
					// its index + 1.
					intent.putExtra("position", 1);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	static final class ViewHolder {
		TextView tvUserName;
		TextView tvLocationName;
		TextView tvType;
		TextView tvAddTime;
		TextView tvCountent;
		TextView tvAgreeCount;
		TextView tvCommentCount;
		ImageView ivComment;
		ImageView ivOnleOnebody;
		ImageView ivAgreeCount;
		TextView tvAnimationAdd;
		GridView gvTopicImage;
		LinearLayout llNeighbourInfo;
		TextView tvBodyinfoDelet;
		LinearLayout llBodyInfoAgree;
	}

	/**
	 * Fetches one page of the profile user's topics, newest first by addTime; the page sent is
	 * begin's value when doInBackground runs.
	 */
	class LoadTopicSearchTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(mContext)));
				parameters.add(new PostParameter("query.userId", userBean
						.getId()));
				parameters.add(new PostParameter("query.begin", begin));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", true));
				return new BusinessHelper().call("topic/search",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			// A SystemException from the call is only logged and gives null, which onPostExecute
			// shows as a toast.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Turns auto-load back on; loadMoreData turns it off when it starts a page, so pages
			// do not overlap.
			cmlvBodyPrivate.setAutoLoadMore(true);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// Pages are appended, so topiclist grows with each page and is never
						// cleared here.
						topiclist.addAll(Topic.constractList(result
								.getJSONArray("topics")));
						total = result.getInt("totalPage");
						// With a single page there is nothing more to load, so the list's footer
						// is set straight away.
						if (total==1) {
							noloadMore();
						}
						myListAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
					}else if (result.getInt("status")==Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						noloadMore();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "评论加载失败", Toast.LENGTH_SHORT)
							.show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(context, "评论加载失败", Toast.LENGTH_SHORT)
							.show();
				}finally{
					// Runs after every parsed reply, but noloadMore acts only while topiclist is
					// empty, so after a page with posts it changes nothing.
					noloadMore();
				}
			} else {
				Toast.makeText(context, "评论加载失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	// 多图帖子的图片网格
	class ImageAdapter extends BaseAdapter {
		/**
		 * Row position minus one; the click adds one back to find this grid's topic.
		 */
		private int id;
		/**
		 * Cell count, the number of images in the row; it is used as given, not read from list.
		 */
		private int size;
		// A copy of the row's images taken when the adapter is made: the shared list is refilled
		// by every later row before this grid is drawn.
		private List<String> list = new ArrayList<String>(NeighbourBodyInfoActivity.this.list);

		public ImageAdapter(int id,int size) {
			this.id = id;
			this.size = size;
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolderImage viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.image_load_item_layout, null);
				viewHolder = new ViewHolderImage();
				viewHolder.ivtopicload = (ImageView) convertView
						.findViewById(R.id.ivtopicload);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderImage) convertView.getTag();
			}
			// The grid is made only for rows with more than one image, so list is not empty in
			// practice and position stays inside it.
			if (list.size()>0) {
				viewHolder.ivtopicload.setVisibility(View.VISIBLE);
				((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(list.get(position) + "!list.jpg",
						viewHolder.ivtopicload);
			}else{
				viewHolder.ivtopicload.setVisibility(View.GONE);
			}
			final ImageView img =viewHolder.ivtopicload;
			viewHolder.ivtopicload.setTag(position);
			viewHolder.ivtopicload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Index of the tapped cell counted from 1, as the preview expects.
					int indx = (Integer) v.getTag()+1;
					List<String> tempImgs = new ArrayList<String>() ;
					 String [] temourls = topiclist.get(id+1).getImgs().split(",");
							for (int i=0;i<temourls.length;i++) {
								tempImgs.add(temourls[i]);
							}
							((CommonApplication) getApplicationContext()).sethmCache("neighbourImgList", tempImgs);
					Bitmap bmp =((BitmapDrawable) (img).getDrawable()).getBitmap();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bitmapByte = baos.toByteArray();
					Intent intent = new Intent(mContext, ViewPagerActivity.class);
					intent.putExtra("productName", "图片预览");
					intent.putExtra("bitmap", bitmapByte);
					intent.putExtra("fromNeighbour", true);
					intent.putExtra("position", indx);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}

	static final class ViewHolderImage {
		ImageView ivtopicload;
	}

	// 点赞
	class LoadFavoriteTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("favorite.topic.id",
						favoriteId));
				JSONObject obj = new BusinessHelper().call("favorite/topic",
						parameters);
				return obj;
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A non-success status changes nothing; the local like change stays, and only a null
			// reply or unreadable JSON brings a toast.
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
					} else {
						int status = result.getInt("status");
						if (status == 2) {
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Sends the topic id in DeleteTopic to "topic/delete"; the row has already been removed from
	 * topiclist by the dialog.
	 */
	class LoadDeletTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(mContext)));
				parameters.add(new PostParameter("id",DeleteTopic));
				return new BusinessHelper().call("topic/delete",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// As in LoadFavoriteTask, the status is read but changes nothing; only a null reply or
			// unreadable JSON brings a toast.
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
					} else {
						int status = result.getInt("status");
						if (status == 2) {
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
	}
	/**
	 * Schedules the next page after 500 ms while fewer pages have been requested than total.
	 * Example with total 3: page 1 has loaded and totalLinShi is 1; the first call makes it 2 and
	 * fetches begin 2, the second makes it 3 and fetches begin 3, the third finds 3 < 3 false and
	 * sets the footer.
	 */
	protected void loadMoreData() {
		if (totalLinShi<total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					// Auto-load stays off until LoadTopicSearchTask's onPostExecute turns it back
					// on.
					cmlvBodyPrivate.setAutoLoadMore(false);
					if (NetUtil.checkNet(mContext)) {
						new LoadTopicSearchTask().execute();
					} else {
						Toast.makeText(context, R.string.NoSignalException,
								Toast.LENGTH_SHORT).show();
						// Without a network both counters are rolled back, so the next scroll
						// tries the same page again.
						begin--;
						totalLinShi--;
					}
					// Called as soon as the request starts, not when its data arrives.
					cmlvBodyPrivate.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		}else{
			cmlvBodyPrivate.onNoLoadMore(1);
		}
	}

	/**
	 * Plain public entry to the same paging path the list's load listener uses.
	 */
	public void onLoadMore() {
		loadMoreData();
	}

	public void loadComplete() {
		cmlvBodyPrivate.onLoadMoreComplete();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		
		case COMMENTCHANGE:
			topiclist.get(indexcomment).
			setCommentSize(topiclist.get(indexcomment).getCommentSize() + 1);
			myListAdapter.notifyDataSetChanged();
			break;
		// Adds Constants.COMMENTNUM to the row's comment count and then sets it to 0, so the same
		// comments are not added twice.
		case COMMENT:
            int i = Integer.parseInt(topiclist.get(DeletPosition).getLikeSize());
			topiclist.get(DeletPosition).
			setCommentSize(topiclist.get(DeletPosition).getCommentSize() + Constants.COMMENTNUM);
			Constants.COMMENTNUM =0;
			// Parsed as (!COMMENTLIKE) == isLike, which holds only when the detail screen left a
			// like state different from the row's; the row then takes that state and its count
			// moves by one.
			if (!Constants.COMMENTLIKE == topiclist.get(DeletPosition).getIsLike()) {
				if (Constants.COMMENTLIKE) {
					topiclist.get(DeletPosition).setIsLike(true);
					topiclist.get(DeletPosition).setLikeSize(i-1+"");
				}else{
					topiclist.get(DeletPosition).setIsLike(false);
					topiclist.get(DeletPosition).setLikeSize(i+1+"");
				}
			}
			myListAdapter.notifyDataSetChanged();	
			break;
		case DELETEPOSTION:
			// Removes the row that was opened, at the index its tag gave when tapped.
			topiclist.remove(DeletPosition);
			myListAdapter.notifyDataSetChanged();	
			break;
		default:
			break;
		}

	}

	/**
	 * The "确定" button, set as the negative button, removes row indx from topiclist and refreshes
	 * the list, sets TIPICREFRESH, then starts LoadDeletTask with DeleteTopic; "取消" only closes
	 * the dialog. The row is removed before the request is sent.
	 */
	public void showDeletDialog(final int indx) {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("是否删除");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				topiclist.remove(indx);
				myListAdapter.notifyDataSetChanged();
				Constants.TIPICREFRESH =true;
				new LoadDeletTask().execute();
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	//空布局的形式
	public void noloadMore(){
		// Acts only when there are no topics: on the viewer's own page the list's footer is set
		// and the empty view hidden, on another user's page the footer is set with argument 1 and
		// the empty view shown.
		if (topiclist == null || topiclist.size() == 0) {
			if (isMyself) {
				cmlvBodyPrivate.onNoLoadMore();
				neighbourNoDataView.setVisibility(View.GONE);
			}else{
				cmlvBodyPrivate.onNoLoadMore(1);
				neighbourNoDataView.setVisibility(View.VISIBLE);
			}
		}
	}
}
