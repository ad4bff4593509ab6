/*
 * Shows one feedback post with its images, its likes and a paged list of comments, and lets the
 * user like the post, insert emoji and post a comment. onCreate takes the FeedbackBean that the
 * caller left in the application cache and builds the views. It then starts two background tasks:
 * one fetches the names of users who liked the post, the other fetches the first page of comments.
 * Paging state in begin, total and totalLinShi is shared by the load-more callback, the
 * comment-list task and the comment-save task. After a like or a comment, leaving through the back
 * row or the back key puts the changed bean back in the cache under "feedbackBean" and returns
 * result code FEEDBACKRETURN.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridviewImageAdapter;
import com.renlera.yinwan.bean.FeedbackBean;
import com.renlera.yinwan.bean.FeedbackCommentBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadFeedBackSupportTask;
import com.renlera.yinwan.thirdpart.chat.adapter.ExpressionAdapter;
import com.renlera.yinwan.thirdpart.chat.adapter.ExpressionPagerAdapter;
import com.renlera.yinwan.thirdpart.chat.utils.SmileUtils;
import com.renlera.yinwan.thirdpart.chat.widget.ExpandGridView;
import com.renlera.yinwan.thirdpart.chat.widget.PasteEditText;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CircularImage;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

public class CompanyFeedBackViewActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Shared with the comment-list task, which fills feedbackCommentList and then calls
	 * notifyDataSetChanged on this adapter.
	 */
	private MyListAdapter mylistAdapter;
	private List<FeedbackCommentBean> feedbackCommentList = new ArrayList<FeedbackCommentBean>();

	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private CustomListView cmFeedbackContentList;
	private TextView tvContent, tvType;// 发帖内容
	private TextView tvUserName;// 发帖人名称
	private CircularImage ivUserPhoto; // 发帖人头像
	private TextView tvSupportCount;
	private TextView tvSupportName; // 点赞人名字
	private Button btnComment;
	
	private ImageView ivfbOnleOne;
	private View headview;

	/**
	 * Page number sent as query.begin; starts at 1, is raised by loadMoreData and is reset to 1
	 * after a comment is saved.
	 */
	private int begin = 1;
	/**
	 * Total page count from the last comment-list response ("totalPage").
	 */
	private int total = 1;
	/**
	 * Number of pages already requested; loadMoreData asks for another page only while this is
	 * below total.
	 */
	private int totalLinShi = 1;// 用来控制是否有更多

	private Handler mHandler;

	private GridView gvFeedBack;
	private TextView tvTime;
	FeedbackBean feedbackBean = new FeedbackBean();
	private String userName;// 帖子发起人姓名

	private Boolean ispublic = false;

	private ImageView ivSmileImage;
	private PasteEditText mEditTextContent;
	private LinearLayout llSmileMore;
	private ViewPager expressionViewpager;
	private List<String> reslist;
	/**
	 * Result code set when the list screen should refresh the post it showed.
	 */
	private static final int FEEDBACKRETURN = 3210;

	/**
	 * Comma-joined names of users who liked the post, filled by LoadGetSupportUserTask and
	 * extended by a local like.
	 */
	String name = "";

	private ImageView ivSupportNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_feedback_view);
		// The bean is removed from the cache right after reading, so a second launch without a
		// fresh put finds null and closes.
		feedbackBean = (FeedbackBean) ((CommonApplication) getApplicationContext()).gethmCache("feedbackInfo");
		((CommonApplication) getApplication()).deletehmCache("feedbackInfo");
		// findView and fillData dereference feedbackBean, so a missing bean must end the activity
		// before they run.
		if (feedbackBean == null) {
			finish();
			return;
		}
		// Concatenating with "" turns the anonymous flag into text, so only a value printing as
		// "true" hides the poster's name.
		if ((feedbackBean.getAnonymous() + "").equals("true")) {
			userName = "匿名用户";
		} else {
			userName = feedbackBean.getLinkman();
		}
		// Selects which static flag on CompanyFeedBackAllActivity is raised after a like or
		// comment.
		ispublic = getIntent().getBooleanExtra("ispublic", false); // 区分来自公开列表还是我的列表

		findView();
		fillData();
		// Both tasks run after the views exist because their onPostExecute writes to
		// tvSupportName, ivSupportNum and the list adapter.
		LoadGetSupportUserTask task = new LoadGetSupportUserTask(
				feedbackBean.getId());
		task.execute();
		LoadFeedbackCommentListTask loadFeedbackCommentListTask = new LoadFeedbackCommentListTask(); // 获取列表
		loadFeedbackCommentListTask.execute();
	}

	@Override
	public void findView() {
		super.findView();
		tvSupportCount = (TextView) findViewById(R.id.tvSupportCount);
		tvSupportCount.setOnClickListener(this);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("意见反馈详情");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		// comment
		cmFeedbackContentList = (CustomListView) findViewById(R.id.cmFeedbackContentList);

		// The header view is added before setAdapter, as ListView requires on older platform
		// versions.
		mylistAdapter = new MyListAdapter(this);
		cmFeedbackContentList.setOnItemClickListener(this);
		// 为ListView设置监听事件，监听是否滑动到底部 加载下一页数据
		cmFeedbackContentList.setAutoLoadMore(true);
		cmFeedbackContentList
				.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						loadMoreData();

					}
				});

		mHandler = new Handler();
		headview = getLayoutInflater().inflate(
				R.layout.company_feedback_view_head, null);
		tvTime = (TextView) headview.findViewById(R.id.tvTime);
		tvSupportName = (TextView) headview.findViewById(R.id.tvSupportName);
		tvContent = (TextView) headview.findViewById(R.id.tvFeedBackContent);
		tvType = (TextView) headview.findViewById(R.id.tvType);
		tvUserName = (TextView) headview.findViewById(R.id.tvUserName);
		ivUserPhoto = (CircularImage) headview.findViewById(R.id.ivCompanyUserPhoto);

		cmFeedbackContentList.addHeaderView(headview, null, true);
		cmFeedbackContentList.setAdapter(mylistAdapter);

		mEditTextContent = (PasteEditText) findViewById(R.id.topiccomment_edit);
		mEditTextContent.setOnClickListener(this);
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any focus change on the input closes the emoji panel.
				llSmileMore.setVisibility(View.GONE);
			}
		});
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		ivSmileImage = (ImageView) findViewById(R.id.ivSmileImage);
		ivSmileImage.setOnClickListener(this);
		llSmileMore = (LinearLayout) findViewById(R.id.llSmileMore);
		ivSupportNum = (ImageView) findViewById(R.id.ivSupportNum);

		// Shows the liked icon immediately when the current user had already liked the post.
		if (feedbackBean.getIsFavorite()) {
			ivSupportNum.setBackgroundResource(R.drawable.icon_favorate);
		}

	}

	@Override
	@SuppressWarnings("deprecation")
	public void fillData() {
		super.fillData();

		// The like count is shown with the suffix "赞"; a local like later rewrites this text as
		// count plus one.
		tvSupportCount.setText(feedbackBean.getFavoriteSize() + "赞");
		tvTime.setText(feedbackBean.getAddTime());
		tvContent.setText(feedbackBean.getContent());
		tvType.setText("#" + feedbackBean.getType());
		// 发帖人
		tvUserName.setText(userName);

		// Anonymous posts show this bundled placeholder; others load the poster photo with the
		// "!icon.jpg" suffix appended to its URL.
		Drawable drawable = getResources().getDrawable(R.drawable.default_square);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap b = bd.getBitmap();
		if (feedbackBean.getAnonymous() == true) {
			ivUserPhoto.setImageBitmap(b);
		} else {
			// 下载图片
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(
							feedbackBean.getUser().getPhoto() + "!icon.jpg",
							ivUserPhoto);
		}

		// 105 expression names are split into six pages of 20 by getGridChildView; page index 5
		// takes items 100 to 104, so the sixth page holds only 5 emoji plus the delete key.
		reslist = SmileUtils.getDefaultExpressionRes(105);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(0);
		View gv2 = getGridChildView(1);
		View gv3 = getGridChildView(2);
		View gv4 = getGridChildView(3);
		View gv5 = getGridChildView(4);
		View gv6 = getGridChildView(5);
		views.add(gv1);
		views.add(gv2);
		views.add(gv3);
		views.add(gv4);
		views.add(gv5);
		views.add(gv6);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		btnComment = (Button) findViewById(R.id.btnComment);
		btnComment.setOnClickListener(this);

		gvFeedBack = (GridView) findViewById(R.id.gvFeedBack);
		ivfbOnleOne = (ImageView) findViewById(R.id.ivfbOnleOne);
		// 帖子图片
		List<String> topicImagelist = new ArrayList<String>();
		String[] imagelist = new String[0];
		// The image field is a comma-separated URL list; an empty list leaves both image views
		// hidden.
		if (!StringUtil.isBlank("" + feedbackBean.getImgs())) {
			imagelist = feedbackBean.getImgs().split(",");
			Collections.addAll(topicImagelist, imagelist);
		}

		// One non-blank URL is shown alone in ivfbOnleOne using the "!middle.jpg" variant instead
		// of in the grid.
		if (topicImagelist.size() == 1) {
			if (!StringUtil.isBlank("" + topicImagelist.get(0))) {
				ivfbOnleOne.setVisibility(View.VISIBLE);
				gvFeedBack.setVisibility(View.GONE);
				((CommonApplication) getApplicationContext())
						.getImgLoader()
						.DisplayImage(imagelist[0] + "!middle.jpg",
								ivfbOnleOne);
			} else {
				ivfbOnleOne.setVisibility(View.GONE);
			}
		} else if (imagelist.length > 1) {
			// Two or more URLs use the grid, whose height is set from the item count so it can sit
			// inside the scrolling list without its own scrolling.
			ivfbOnleOne.setVisibility(View.GONE);
			gvFeedBack.setVisibility(View.VISIBLE);
			imageAdapter = new GridviewImageAdapter(this, topicImagelist);
			gvFeedBack.setAdapter(imageAdapter);
			setListViewHeight(gvFeedBack, topicImagelist.size());
			gvFeedBack.setAdapter(imageAdapter);
		} else {
			ivfbOnleOne.setVisibility(View.GONE);
			gvFeedBack.setVisibility(View.GONE);
		}

		// Tapping the single image puts the full URL list in the application cache under
		// "neighbourImgList" for ViewPagerActivity to read.
		ivfbOnleOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> tempImgs = new ArrayList<String>();
				String[] temourls = feedbackBean.getImgs().split(",");
				Collections.addAll(tempImgs, temourls);
				((CommonApplication) getApplicationContext()).sethmCache("neighbourImgList", tempImgs);
				Intent intent = new Intent(CompanyFeedBackViewActivity.this,
						ViewPagerActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	// 加载更多
	protected void loadMoreData() {
		// Example: with total 3 and totalLinShi 1, two more pages are fetched, for begin 2 and 3;
		// a third request reaches onNoLoadMore.
		if (totalLinShi < total) {
			// The request is delayed 500 ms; begin is raised only inside the Runnable, right
			// before the task that reads it is started.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin = begin + 1;
					LoadFeedbackCommentListTask loadMyFeedBackTask = new LoadFeedbackCommentListTask();
					loadMyFeedBackTask.execute();
					cmFeedbackContentList.onLoadMoreComplete();
				}
			}, 500);
			// Counted at once rather than in the Runnable, so a second trigger within the delay
			// sees the updated count.
			totalLinShi++;
		} else {
			cmFeedbackContentList.onNoLoadMore(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			// Either flag means the list screen's copy of this post is stale, so the updated bean
			// is handed back through the cache with the result code.
			if (CompanyFeedBackAllActivity.isMyHasReturn
					|| CompanyFeedBackAllActivity.isPublicHasReturn) {
				((CommonApplication) getApplicationContext()).sethmCache(
						"feedbackBean", feedbackBean);
				setResult(FEEDBACKRETURN);
			}
			finish();

			break;
		case R.id.tvSupportCount: // 点赞

			if (feedbackBean.getIsFavorite()) {
				ToastUtil.showShort(this, "您已经赞过了");
			} else {
				// Optimistic update: count, flag and icon change locally before
				// LoadFeedBackSupportTask sends the like to the server.
				tvSupportCount.setText(feedbackBean.getFavoriteSize() + 1 + "赞");
				feedbackBean.setIsFavorite(true);
				feedbackBean.setFavoriteSize(feedbackBean.getFavoriteSize() + 1);
				// Marks the list this screen was opened from as needing refresh.
				if (ispublic) {
					CompanyFeedBackAllActivity.isPublicHasReturn = true;
				} else {
					CompanyFeedBackAllActivity.isMyHasReturn = true;
				}
				// 点赞的人的名字显示
				name += (TextUtils.isEmpty(name) ? "" : ",") + SharedPrefUtil.getUserBean(this).getNickname();
				// name now has the current user's nickname appended after a comma, or alone if no
				// one had liked the post yet; the label shows just the names, without the "等N人"
				// suffix.
				tvSupportName.setText(name);
				ivSupportNum.setBackgroundResource(R.drawable.icon_favorate);
				LoadFeedBackSupportTask task = new LoadFeedBackSupportTask(
						feedbackBean.getId(),this);
				task.execute();
			}
			break;
		case R.id.topiccomment_edit: // 隐藏表情面板
			llSmileMore.setVisibility(View.GONE);
			break;
		case R.id.ivSmileImage: // 表情
			// The keyboard is hidden first so that the emoji panel toggled below does not share
			// the screen with it.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive(); // isOpen若返回true，则表示输入法打开
			if (isOpen) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				hideKeyboard();
			}

			// A second tap on the smile icon closes the panel and also asks again to hide the
			// keyboard.
			if (llSmileMore.getVisibility() != View.VISIBLE) {
				llSmileMore.setVisibility(View.VISIBLE);
			} else {
				llSmileMore.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.btnComment:

			if (StringUtil.isBlank(mEditTextContent.getText().toString().trim())) {
				ToastUtil.showShort(this, "请输入评论内容");
			} else {
				// Rapid repeated taps are ignored so one comment is not posted twice.
				if (!StringUtil.isFastDoubleClick()) {
					// Stored in a field because LoadCommentSaveTask reads it on its background
					// thread.
					commenttext = mEditTextContent.getText().toString().trim();
					if (NetUtil.checkNet(this)) {
						// The input is cleared only when a network is present; otherwise the text
						// stays so the user can retry.
						mEditTextContent.setText("");
						LoadCommentSaveTask task = new LoadCommentSaveTask();
						task.execute();
					} else {
						Toast.makeText(context, R.string.NoSignalException,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	GridviewImageAdapter imageAdapter;

	/**
	 * Sizes the grid to the full height of its rows. Row count is size/3 in integer division, plus
	 * one unless size is 3, 6 or 9: for 4 or 5 images that is 1+1 = 2 rows, for 6 it is 2. The
	 * height of each row is taken from the item at the same position, measured with unspecified
	 * size.
	 */
	public void setListViewHeight(GridView gridView, int size) {
		if (imageAdapter != null) {
			int rowCount;
			int totalHeight = 0;
			if (size == 3 || size == 6 || size == 9) {
				rowCount = (int) Math.ceil(size / 3);
			} else {
				rowCount = (int) Math.ceil(size / 3) + 1;
			}
			for (int i = 0; i < rowCount; i++) {
				View listItem = imageAdapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度

			}
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			gridView.setLayoutParams(params);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same hand-back as the back row in onClick, so the key and the on-screen button
			// behave alike.
			if (CompanyFeedBackAllActivity.isMyHasReturn
					|| CompanyFeedBackAllActivity.isPublicHasReturn) {
				((CommonApplication) getApplicationContext()).sethmCache(
						"feedbackBean", feedbackBean);
				setResult(FEEDBACKRETURN);
			}
			finish();
			isHandled = true;
			break;
		default:
			isHandled = super.onKeyDown(keyCode, event);
			break;
		}
		return isHandled;
	}

	/**
	 * 根据表情数量以及GridView设置的行数和列数计算Grid数量，并生成对应每个表情Grid
	 * 
	 * @param i
	 * @return
	 */
	private View getGridChildView(int i) {
		// Builds one emoji page: up to 20 names from reslist starting at i*20, plus a trailing
		// delete key.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i <= reslist.size() / 20 - 1) {
			list.addAll(reslist.subList(i * 20, (i + 1) * 20));
		} else {
			list.addAll(reslist.subList(i * 20, reslist.size()));
		}
		// The delete key is always the last cell, whatever the page size.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Expression names are looked up by reflection as public static fields on
				// SmileUtils, whose string value is the text code inserted into the input and
				// rendered as an image by getSmiledText.
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class
								.forName("com.renlera.yinwan.thirdpart.chat.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								CompanyFeedBackViewActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							// Deletion works back from the cursor: if the text from the last "["
							// before the cursor is a known emoji code, the whole code is removed;
							// otherwise one character. Example: "hi[smile]" with the cursor at the
							// end loses "[smile]" if that is a SmileUtils key.
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString()
										.substring(0, selectionStart);
								int tempSelectStart = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (tempSelectStart != -1) {
									CharSequence cs = body.substring(
											tempSelectStart, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent
												.getEditableText()
												.delete(tempSelectStart,
														selectionStart);
									else
										mEditTextContent
												.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									mEditTextContent.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	private String commenttext; // 评论的文本框内容

	/**
	 * Fetches who liked the post from "favorite/feedbackUser" and writes the summary line and the
	 * like icon's visibility.
	 */
	public class LoadGetSupportUserTask extends
			AsyncTask<String, Void, JSONObject> {
		private String feedbackId = "";

		public LoadGetSupportUserTask(String feedbackId) {
			this.feedbackId = feedbackId;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.feedbackId", feedbackId));
				object = new BusinessHelper().call("favorite/feedbackUser",
						parameters);
			} catch (SystemException e1) {
				e1.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			try {
				if (result != null) {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// The JSON array is turned into plain text: ["Ann","Bo"] prints as that
						// text and, after removing brackets and quotes, becomes Ann,Bo.
						name = result.getJSONArray("names") + "";
						name = name.replace("[", "").replace("]", "").replace("\"", "");
						 // With names "Ann,Bo" and num 3 this gives "Ann,Bo等3人觉得很赞"; the span
						 // below colours from index 6 to the end, leaving the names uncoloured.
						 String temp=name + "等" + result.getString("num") + "人觉得很赞";
						SpannableStringBuilder styledis = new SpannableStringBuilder(temp);
						  styledis.setSpan(new ForegroundColorSpan(getResources()
			                        .getColor(R.color.color_dark_blue)), name.length(), temp.length(),
			                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tvSupportName.setText(styledis);
						System.out.println(name + "===");
						// Success shows the like icon; a FAIL status hides it but keeps its layout
						// space.
						ivSupportNum.setVisibility(View.VISIBLE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						ivSupportNum.setVisibility(View.INVISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 评论逻辑
	 * 
	 */
	class LoadCommentSaveTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			// The loading dialog is created once and reused across saves.
			if (null == pd) {
				pd = ProgressDialog.createLoadingDialog(
						CompanyFeedBackViewActivity.this, "请稍后...");

			}
			pd.show();
		};

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				// The request carries the stored access token, the comment text and the post id.
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyFeedBackViewActivity.this)));
				parameters.add(new PostParameter("feedbackComment.content",
						commenttext));
				parameters.add(new PostParameter(
						"feedbackComment.feedback.id", feedbackBean.getId()));

				object = new BusinessHelper().call("feedback-comment/save",
						parameters);

			} catch (SystemException e1) {
				e1.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// Clearing the list and resetting begin and totalLinShi to 1 makes the
						// reload below start from page 1, so the new comment appears in order,
						// newest first.
						feedbackCommentList.clear();
						begin = 1;
						totalLinShi = 1;
						feedbackBean.setIsComment(true);
						// Updates the bean's comment count so the list screen shows the new total
						// when this bean is handed back.
						feedbackBean.setCommentSize(feedbackBean
								.getCommentSize() + 1);
						if (ispublic) {
							CompanyFeedBackAllActivity.isPublicHasReturn = true;
						} else {
							CompanyFeedBackAllActivity.isMyHasReturn = true;
						}
						LoadFeedbackCommentListTask loadFeedbackCommentListTask = new LoadFeedbackCommentListTask();
						loadFeedbackCommentListTask.execute();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						// A FAIL status shows the server's "msg"; a null result or a JSON error
						// shows a generic load-failure toast.
						Toast.makeText(context, result.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * 获取评论列表
	 * 
	 */
	class LoadFeedbackCommentListTask extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
		};

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				parameters.add(new PostParameter("query.feedbackId",
						feedbackBean.getId()));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", true));
				parameters.add(new PostParameter("query.begin", begin));

				object = new BusinessHelper().call("feedback-comment/search",
						parameters);

			} catch (SystemException e1) {
				e1.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						// Results are appended, so pages accumulate; only LoadCommentSaveTask
						// clears the list.
						feedbackCommentList.addAll(FeedbackCommentBean
								.constractList(result
										.getJSONArray("feedbackComments")));
						mylistAdapter.notifyDataSetChanged();
						// 判断最大页数用来加载更多
						total = result.getInt("totalPage");
						if (total == 1) {
							cmFeedbackContentList.onNoLoadMore(0);
						}
						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						// 没有数据也加载完毕，恢复初始化状态

						cmFeedbackContentList.onNoLoadMore(0);

						// A FAIL status is treated as no more data, so load-more is switched off.
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyFeedBackViewActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyFeedBackViewActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CompanyFeedBackViewActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 评论列表适配器
	 * 
	 */
	private class MyListAdapter extends BaseAdapter {
		/**
		 * Renders feedbackCommentList; getItem returns the position, not the bean.
		 */
		private Context mContext;
		FeedbackCommentBean feedbackCommentBean;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return feedbackCommentList.size();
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
			ViewHolder viewHolder;
			// Standard holder reuse: views are looked up once per inflated row and kept in the
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_feedback_view_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCommentName = (TextView) convertView
						.findViewById(R.id.tvCommentName);
				viewHolder.tvCommentTime = (TextView) convertView
						.findViewById(R.id.tvCommentTime);
				viewHolder.tvCommentContent = (TextView) convertView
						.findViewById(R.id.tvCommentContent);
				viewHolder.ivIsComment = (ImageView) convertView
						.findViewById(R.id.ivIsComment);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			feedbackCommentBean = feedbackCommentList.get(position);
			viewHolder.tvCommentName.setText(feedbackCommentBean
					.getUser().getNickname());
			viewHolder.tvCommentTime.setText(feedbackCommentBean.getAddTime());
			// A comment with no company is from a user and is shown with small emoji images and
			// the comment icon.
			if (StringUtil.isBlank("" + feedbackCommentBean.getCompany())) {
				if (!StringUtil.isBlank("" + feedbackCommentBean.getContent())) {
					String str = feedbackCommentBean.getContent();

					viewHolder.tvCommentContent.setText(SmileUtils
							.getSmallSmiledText(mContext, str));
				}

				viewHolder.ivIsComment.setVisibility(View.VISIBLE);
			} else {

				// A comment with a company is shown as a reply to the poster, with the poster's
				// name in red. Example: userName "匿名用户" gives "回复匿名用户:..." with red from index 2
				// to 6.
				String content = "回复" + userName + ":"
						+ feedbackCommentBean.getContent();
				SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(
						content);
				mSpannableStringBuilder.setSpan(
						new ForegroundColorSpan(Color.RED), 2,
						userName.length() + 2,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.tvCommentContent.setText(mSpannableStringBuilder);
				viewHolder.ivIsComment.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Holds the row's child views so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		TextView tvCommentName;
		TextView tvCommentTime;
		TextView tvCommentContent;
		ImageView ivIsComment;
	}
}
