/*
 * Shows one repair request and its timeline of records, and lets the user like it and post
 * comments on it. onCreate starts two background requests at once, one for the repair detail and
 * one for the first page of records. Each request sets its own flag, and the progress bar hides
 * once both have answered. The detail fills a header view placed above the records list, and more
 * pages of records load as that list scrolls. A bottom input bar with an emoji pager posts
 * comments, and each successful post reloads the records from page 1. The shared state is
 * repairBean, repairRecordList, the paging counters and totals.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.GridviewImageAdapter;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.RepairBean;
import com.renlera.yinwan.bean.RepairRecordBean;
import com.renlera.yinwan.chat.adapter.ExpressionAdapter;
import com.renlera.yinwan.chat.adapter.ExpressionPagerAdapter;
import com.renlera.yinwan.chat.utils.SmileUtils;
import com.renlera.yinwan.chat.widget.ExpandGridView;
import com.renlera.yinwan.chat.widget.PasteEditText;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.PhoneUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.CustomListView;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

public class CompanyRepairViewActivity extends UIBaseActivity implements View.OnClickListener {
	private TextView tvmoreleft;
	private Button btnmoreright;
	private CustomListView cmRepairList;
	private LinearLayout llmoreback;
	/**
	 * Records gathered across pages. Each successful list load appends to it, and it is cleared
	 * only before the reload that follows a posted comment. The adapter reads it directly.
	 */
	private List<RepairRecordBean> repairRecordList = new ArrayList<RepairRecordBean>();
	private MyListAdapter mylistAdapter;
	private View headview;
	private TextView tvName, tvAddress, tvLocationName, tvState, tvContent,
			tvAddtime, tvRepairType, tvThumView, tvFavoriteNo, tvPraiseNo,tvGood;
	private ImageView ivUserImg, ivOneImg, ivSmileImage, ivKeySelect,
			ivFavorite, ivPraise;
	private GridView gvTopicImage;
	private GridviewImageAdapter imageAdapter;
	/**
	 * begin is the page number sent to the server and starts at 1. total is the page count from
	 * the last list response. totalLinShi counts the pages already requested, so loadMoreData
	 * stops once it reaches total. tempFavoriteNo is the like count on screen, changed locally on
	 * each toggle.
	 */
	private int begin = 1, total = 1, totalLinShi = 1, tempFavoriteNo;
	private RepairBean repairBean;
	private String repairId;
	private Handler mHandler;
	private PasteEditText mEditTextContent;
	private Button btnComment;
	private LinearLayout llSmileMore;
	private String commenttext;
	private ViewPager expressionViewpager;
	private LinearLayout llThum, llComment;
	private List<String> reslist;
	/**
	 * Record total from the last successful list response, and null until one arrives. It drives
	 * the count label, the last-row timeline icon and the check made on back navigation.
	 */
	private Integer totals;
	/**
	 * 动画
	 */
	private Animation animation;
	/**
	 * Set when the list response or the detail response arrives. The spinner hides in whichever
	 * callback finds both set, so the order of arrival does not matter.
	 */
	private Boolean loadList = false, loadView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_repair_view_layout);
		// Every request in this screen sends this id, taken from the launching intent's "RepairId"
		// extra.
		repairId = getIntent().getStringExtra("RepairId");
		findview();
		progressbar.setVisibility(View.VISIBLE);
		// These two tasks run independently and may finish in either order. Neither one reads data
		// that the other produces.
		new LoadRepairRecordListTask().execute();
		new LoadRepairViewTask().execute();

	}

	private void findview() {
		super.findView();

		animation = AnimationUtils.loadAnimation(this, R.anim.nn);

		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("报修详情");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		cmRepairList = (CustomListView) findViewById(R.id.cmRepairList);
		mylistAdapter = new MyListAdapter(this);
		cmRepairList.setAdapter(mylistAdapter);
		cmRepairList.setAutoLoadMore(true);
		cmRepairList.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
		mHandler = new Handler();
		headview = getLayoutInflater().inflate(
				R.layout.company_pay_view_head_layout, null);
		ivUserImg = (ImageView) headview.findViewById(R.id.ivUserImg);
		tvThumView = (TextView) headview.findViewById(R.id.tvThumView);

		llThum = (LinearLayout) headview.findViewById(R.id.llThum);
		llThum.setOnClickListener(this);

		llComment = (LinearLayout) headview.findViewById(R.id.llCommentView);
		llComment.setOnClickListener(this);

		tvName = (TextView) headview.findViewById(R.id.tvName);
		tvAddress = (TextView) headview.findViewById(R.id.tvAddress);
		tvLocationName = (TextView) headview.findViewById(R.id.tvLocationName);
		tvState = (TextView) headview.findViewById(R.id.tvState);

		ivFavorite = (ImageView) headview.findViewById(R.id.ivFavorite);
		ivPraise = (ImageView) headview.findViewById(R.id.ivPraise);
		tvFavoriteNo = (TextView) headview.findViewById(R.id.tvFavoriteNo);
		tvPraiseNo = (TextView) headview.findViewById(R.id.tvPraiseNo);

		tvRepairType = (TextView) headview.findViewById(R.id.tvRepairType);
		tvAddtime = (TextView) headview.findViewById(R.id.tvAddtime);
		tvContent = (TextView) headview.findViewById(R.id.tvContent);

		gvTopicImage = (GridView) headview.findViewById(R.id.gvTopicImage);
		ivOneImg = (ImageView) headview.findViewById(R.id.ivOneImg);

		// The header holds the repair detail, so it scrolls together with the record rows.
		cmRepairList.addHeaderView(headview, null, true);

		mEditTextContent = (PasteEditText) findViewById(R.id.topiccomment_edit);
		mEditTextContent.setOnClickListener(this);
		// Any change of focus on the input, gained or lost, hides the emoji panel.
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				llSmileMore.setVisibility(View.GONE);
			}
		});

		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		ivSmileImage = (ImageView) findViewById(R.id.ivSmileImage);
		ivSmileImage.setOnClickListener(this);
		ivKeySelect = (ImageView) findViewById(R.id.ivKeySelect);
		ivKeySelect.setOnClickListener(this);

		llSmileMore = (LinearLayout) findViewById(R.id.llSmileMore);
		// If this returns 105 names, getGridChildView fills pages 0 to 4 with 20 names each and
		// page 5 with the remaining 5.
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
		tvGood=(TextView) findViewById(R.id.tvGood);
		// The first touch hides the hint. Returning false leaves the touch unconsumed.
		tvGood.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tvGood.setVisibility(View.GONE);
				return false;
			}
		});
	}

	@Override
	public void fillData() {
		super.fillData();

		tvName.setText(repairBean.getUser().getNickname() + "  "
				+ PhoneUtil.scrambelPhone(repairBean.getPhone()));
		tvAddress.setText(repairBean.getLocation().getName()
				+ repairBean.getAddress());
		tvLocationName.setText(SharedPrefUtil.getLocationName(this));
		// Concatenating with an empty string turns a null category into text instead of passing
		// null to isBlank.
		if (!StringUtil.isBlank(repairBean.getCategory() + "")) {
			tvRepairType.setText(repairBean.getType() + "   "
					+ repairBean.getCategory());
		} else {
			tvRepairType.setText(repairBean.getType());
		}

		tvAddtime.setText(repairBean.getAddTime());
		tvContent.setText(repairBean.getContent());

		if (!StringUtil.isBlank(repairBean.getFavorite())) {
			// The parsed like count becomes the base that the thumb toggle adds to or subtracts
			// from.
			tempFavoriteNo = Integer.parseInt(repairBean.getFavorite());
			tvFavoriteNo.setText(tempFavoriteNo + "");
		}

		if (!StringUtil.isBlank(repairBean.getPraise().toString())) {
			if (repairBean.getPraise()) {
				ivFavorite.setBackgroundResource(R.drawable.thumbs_up_red);
			} else {
				ivFavorite.setBackgroundResource(R.drawable.thumbs_up);
			}
		}
		final List<String> list = new ArrayList<String>();

		// img holds image paths separated by commas. More than one path shows the grid. Exactly
		// one shows the single image with the "!middle.jpg" suffix, and tapping it puts the list
		// in the application cache under "neighbourImgList" before opening the pager viewer.
		if (!StringUtil.isBlank(repairBean.getImg() + "")) {
			String imagelist[] = repairBean.getImg().split(",");

			for (int i = 0; i < imagelist.length; i++) {
				list.add(imagelist[i]);
			}
			if (imagelist.length > 1) {
				gvTopicImage.setVisibility(View.VISIBLE);
				ivOneImg.setVisibility(View.GONE);
			} else {
				ivOneImg.setVisibility(View.VISIBLE);
				gvTopicImage.setVisibility(View.GONE);
				((CommonApplication) getApplicationContext()).getImgLoader()
						.DisplayImage(list.get(0) + "!middle.jpg", ivOneImg);
				ivOneImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((CommonApplication) getApplicationContext())
								.sethmCache("neighbourImgList", list);
						Intent it = new Intent(CompanyRepairViewActivity.this,
								ViewPagerActivity.class);
						startActivity(it);
					}
				});
			}
		} else {
			gvTopicImage.setVisibility(View.GONE);
			ivOneImg.setVisibility(View.GONE);
		}

		// The adapter is set even when the list is empty, and the grid height is then sized from
		// the item count.
		imageAdapter = new GridviewImageAdapter(this, list);
		gvTopicImage.setAdapter(imageAdapter);
		setListViewHeight(gvTopicImage, list.size());

		((CommonApplication) getApplicationContext()).getImgLoader()
				.DisplayImage(repairBean.getUser().getPhoto() + "!icon.jpg",
						ivUserImg);
		// The state string is parsed as an int. The values -1 to 4 each get a label, and any other
		// value leaves the text unchanged. In state 2 the hint is shown only while the repair has
		// not been praised.
		switch (Integer.parseInt(repairBean.getState())) {
		case -1:
			tvState.setText("已关闭");
			break;
		case 0:
			tvState.setText("确认中");
			break;
		case 1:
			tvState.setText("已派工");
			break;
		case 2:
			tvState.setText("已完成");
			if (!repairBean.getPraise()){
				tvGood.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			tvState.setText("已回访");
			break;
		case 4:
			tvState.setText("已评价");
			break;
		}
	}

	/**
	 * Gives the grid an explicit height equal to the measured heights of items 0 to row-1, one
	 * item per row of three. For 5 images, 5/3 is 1 in integer division, so row becomes 2. For 9
	 * images, row becomes 3. Nothing happens while imageAdapter is null.
	 */
	public void setListViewHeight(GridView gridView, int totals) {
		if (imageAdapter != null) {
			int totalHeight = 0;

			int row = 0;
			if (totals == 3 || totals == 6 || totals == 9) {
				row = (int) Math.ceil(totals / 3);
			} else {
				row = (int) Math.ceil(totals / 3) + 1;
			}

			for (int i = 0; i < row; i++) {
				View listItem = imageAdapter.getView(i, null, gridView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			gridView.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			// On back, if the record total from the server differs from the repair's comment
			// count, "repairComment" is set to 1 in the application cache before the screen
			// finishes.
			if (repairBean != null
					&& !StringUtil.isBlank(repairBean.getRepairComment() + "")
					&& !StringUtil.isBlank("" + totals)
					&& !repairBean.getRepairComment().equals("" + totals)) {
				((CommonApplication) getApplicationContext()).sethmCache(
						"repairComment", 1);
			}
			finish();
			break;
		case R.id.topiccomment_edit: // 点击文字输入框
			llSmileMore.setVisibility(View.GONE);
			ivKeySelect.setVisibility(View.GONE);
			ivSmileImage.setVisibility(View.VISIBLE);
			break;
		case R.id.ivSmileImage: // 点击笑脸图标
			ivKeySelect.setVisibility(View.VISIBLE);
			ivSmileImage.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard through the focused window's token when the input manager reports
			// active, and otherwise toggles it. The emoji panel then flips visibility.
			boolean isOpen = imm.isActive();

			if (isOpen) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				hideKeyboard();
			}

			if (llSmileMore.getVisibility() != View.VISIBLE) {
				llSmileMore.setVisibility(View.VISIBLE);
			} else {
				llSmileMore.setVisibility(View.GONE);
			}
			break;
		case R.id.btnComment: // 点击发送按钮

			// The trimmed text must be non-blank and at most 43 characters. The double-click guard
			// stops a second send from a quick repeat tap.
			if (StringUtil.isBlank(mEditTextContent.getText().toString().trim())) {
				ToastUtil.showShort(this, "请输入评论内容");
			} else if (mEditTextContent.getText().toString().trim().length() > 43) {
				ToastUtil.showShort(this, "评论字数请不要超过40个");
			} else {
				if (!StringUtil.isFastDoubleClick()) {
					// The text is kept in a field because the background save task reads it from
					// there.
					commenttext = mEditTextContent.getText().toString().trim();
					// The input is cleared only after the network check passes. When there is no
					// signal, the typed text stays.
					if (NetUtil.checkNet(this)) {
						mEditTextContent.setText("");
						new LoadCommentSaveTask().execute();
					} else {
						Toast.makeText(context, R.string.NoSignalException, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;
		case R.id.llThum:
			// Before the detail has loaded there is no praise state, so taps here are ignored.
			if (repairBean == null) {
				break;
			}
			if (!StringUtil.isBlank("" + repairBean.getPraise())) {
				// The bean's praise flag and favorite count change locally first, then a floating
				// "+1" or "-1" animates and the unlike or like request is sent. Neither request's
				// result is read back into the screen.
				if (repairBean.getPraise()) {
					repairBean.setPraise(false);
					tvThumView.setText("-1");
					tempFavoriteNo = tempFavoriteNo - 1;
					tvFavoriteNo.setText(tempFavoriteNo + "");
					repairBean.setFavorite(tempFavoriteNo + "");
					amintion(tvThumView);
					ivFavorite.setBackgroundResource(R.drawable.thumbs_up);
					new LoadUnRepairTask().execute();
				} else {
					repairBean.setPraise(true);
					tempFavoriteNo = tempFavoriteNo + 1;
					tvFavoriteNo.setText(tempFavoriteNo + "");
					repairBean.setFavorite(tempFavoriteNo + "");
					ivFavorite.setBackgroundResource(R.drawable.thumbs_up_red);
					tvThumView.setText("+1");
					amintion(tvThumView);
					new LoadFavoriteRepairTask().execute();
				}
			}
			break;
		case R.id.llCommentView:
			// Tapping the header's comment area focuses the bottom input and opens the soft
			// keyboard.
			llSmileMore.setVisibility(View.GONE);
			mEditTextContent.setFocusable(true);
			mEditTextContent.setFocusable(true);
			mEditTextContent.setFocusableInTouchMode(true);
			mEditTextContent.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mEditTextContent
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mEditTextContent, 0);
			break;
		// Switches from the emoji panel back to the keyboard.
		case R.id.ivKeySelect:
			ivKeySelect.setVisibility(View.GONE);
			ivSmileImage.setVisibility(View.VISIBLE);
			llSmileMore.setVisibility(View.GONE);
			mEditTextContent.setFocusable(true);
			mEditTextContent.setFocusableInTouchMode(true);
			mEditTextContent.requestFocus();
			InputMethodManager inputManagerkey = (InputMethodManager) mEditTextContent
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManagerkey.showSoftInput(mEditTextContent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * The list calls this when scrolled to its end. With total at 3, the first call moves
	 * totalLinShi from 1 to 2 and, after 500 ms, loads page 2. The next call loads page 3, and a
	 * third call reports no more.
	 */
	protected void loadMoreData() {
		if (totalLinShi < total) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					new LoadRepairRecordListTask().execute();
					cmRepairList.onLoadMoreComplete();
				}
			}, 500);
			// The counter moves at once rather than inside the delayed runnable, so a second
			// trigger within the 500 ms already sees it.
			totalLinShi++;
		} else {
			cmRepairList.onNoLoadMore(0);
		}
	}

	/**
	 * toggleSoftInput switches the keyboard's current state rather than only hiding it.
	 */
	private void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Builds emoji page i as a grid inflated from the layout. Its last cell is always the
	 * "delete_expression" key.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);

		/**
		 * 每页20个表情，最后一页放剩余的表情
		 */
		List<String> list = new ArrayList<String>();
		// Pages with an index up to size/20 - 1 take a full 20 names. With 105 names that limit is
		// 4, so page 5 takes indexes 100 to 104.
		if (i <= reslist.size() / 20 - 1) {
			list.addAll(reslist.subList(i * 20, (i + 1) * 20));
		} else {
			list.addAll(reslist.subList(i * 20, reslist.size()));
		}

		list.add("delete_expression");

		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// A normal cell's name is looked up by reflection as a public static field of
					// SmileUtils. The field's value is converted by getSmiledText and appended to
					// the input.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class
								.forName("com.renlera.yinwan.chat.utils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								CompanyRepairViewActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								// When the text before the cursor is "ab" followed by an emoji
								// token, the search finds the "[" at index 2 and tests the text
								// from there to the cursor. If SmileUtils knows that text as a
								// key, the whole token is removed; otherwise only one character is
								// removed.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText()
												.delete(i, selectionStart);
									else
										mEditTextContent.getEditableText()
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

	/**
	 * Fetches page begin of this repair's records, newest addTime first, and appends each
	 * successful page to repairRecordList.
	 */
	class LoadRepairRecordListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.repairId", repairId));
				parameters.add(new PostParameter("query.begin", begin));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", true));
				object = new BusinessHelper().call("repair-record/search",
						parameters);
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
					// The flag is set for any parsed response, including a failing status, so the
					// spinner can still hide.
					loadList = true;
					if (result.getInt("status") == Constants.SUCCESS) {
						repairRecordList.addAll(RepairRecordBean
								.constractList(result
										.getJSONArray("repairRecords")));
						mylistAdapter.notifyDataSetChanged();
						// totalPage limits paging. total feeds the count label and the timeline
						// end icon.
						total = result.getInt("totalPage");
						totals = result.getInt("total");
						// With a single page there is nothing to scroll for, so load-more is
						// turned off at once.
						if (total == 1) {
							cmRepairList.onNoLoadMore(0);
						}

						tvPraiseNo.setText(String.valueOf(totals) + "");

					} else if (result.getInt("status") == Constants.FAIL) {
						cmRepairList.onNoLoadMore(0);
					}
					if (loadList && loadView) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(CompanyRepairViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the repair with the stored access token and parses its "repair" object into
	 * RepairBean using fastjson.
	 */
	class LoadRepairViewTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", repairId));
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyRepairViewActivity.this)));
				object = new BusinessHelper().call("repair/view", parameters);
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
					loadView = true;
					if (result.getInt("status") == Constants.SUCCESS) {
						repairBean = JSON.parseObject(result
								.getJSONObject("repair").toString(),
								RepairBean.class);
						if (repairBean != null) {
							fillData();
						}
						// On success the spinner hides here without waiting for the list task.
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
					}
					if (loadList && loadView) {
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CompanyRepairViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(CompanyRepairViewActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Binds one timeline row per entry in repairRecordList. getItem returns the position itself.
	 */
	private class MyListAdapter extends BaseAdapter {
		RepairRecordBean repairRecordBean;

		private Context mContext;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return repairRecordList.size();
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
		public View getView(int position, View convertView, ViewGroup par) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.company_repair_view_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				viewHolder.tvRepairContent = (TextView) convertView
						.findViewById(R.id.tvRepairContent);
				viewHolder.ivStart = (ImageView) convertView
						.findViewById(R.id.ivStart);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			repairRecordBean = repairRecordList.get(position);

			// Position 0 gets the start icon and position totals-1 gets the end icon. Because
			// totals is the server total, the end icon appears only once the last page has been
			// loaded.
			if (position == 0) {
				viewHolder.ivStart
						.setBackgroundResource(R.drawable.step1111
								);
			} else if (position == totals - 1) {
				viewHolder.ivStart.setBackgroundResource(R.drawable.step1113
						);
			} else {
				viewHolder.ivStart
						.setBackground(getResources()
								.getDrawable(R.drawable.step1112));
			}
			viewHolder.tvTitle.setText(repairRecordBean.getTitle());
			viewHolder.tvTime.setText(repairRecordBean.getAddTime());
			// The empty-string concatenation keeps a null content from reaching isBlank. Non-blank
			// content renders with small emoji images.
			if (!StringUtil.isBlank(repairRecordBean.getContent() + "")) {
				String content = repairRecordBean.getContent();
				viewHolder.tvRepairContent.setText(SmileUtils
						.getSmallSmiledText(mContext, content));
			} else {
				viewHolder.tvRepairContent.setText("");
			}
			return convertView;
		}

	}

	/**
	 * Kept as each row view's tag so that a recycled view skips findViewById.
	 */
	static class ViewHolder {
		TextView tvTitle, tvTime, tvRepairContent;
		ImageView ivStart;
	}

	/**
	 * Posts commenttext as a new record on this repair, of type "评价" and title "评论", while the
	 * base class's loading dialog stays up.
	 */
	class LoadCommentSaveTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						CompanyRepairViewActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyRepairViewActivity.this)));
				parameters.add(new PostParameter("repairRecord.content",
						commenttext));
				parameters.add(new PostParameter("repairRecord.repair.id",
						repairId));
				parameters.add(new PostParameter("repairRecord.type", "评价"));
				parameters.add(new PostParameter("repairRecord.title", "评论"));

				object = new BusinessHelper().call("repair-record/save",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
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
					if (result.getInt("status") == Constants.SUCCESS) {
						// Clears the list, resets begin and totalLinShi to 1, then reloads page 1.
						// The newest-first order puts the new comment at the top.
						repairRecordList.clear();
						begin = 1;
						totalLinShi = 1;
						new LoadRepairRecordListTask().execute();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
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
	 * Sends the like for this repair. The response is not used.
	 */
	class LoadFavoriteRepairTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyRepairViewActivity.this)));
				parameters.add(new PostParameter("favorite.repair.id", repairId));
				object = new BusinessHelper()
						.call("favorite/repair", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the unlike using the parameter "id". The response is not used.
	 */
	class LoadUnRepairTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPrefUtil
						.getToken(CompanyRepairViewActivity.this)));
				parameters.add(new PostParameter("id", repairId));
				object = new BusinessHelper().call("favorite/unRepair",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
		}
	}

	// 添加动画效果
	private void amintion(View v) {
		// Shows the view and plays the loaded animation, then hides the view 1000 ms later through
		// a new Handler created on the calling thread.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(animation);
		final View target =v;
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	target.setVisibility(View.GONE);
		    }
		}, 1000);
	}
	
}
