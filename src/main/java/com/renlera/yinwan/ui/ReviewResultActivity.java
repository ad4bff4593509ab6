/*
 * Shows the items of one order as a list where the user gives each product a score of one to five
 * stars and a text review, then sends all the reviews in one request. onCreate starts
 * LoadOrderListTask with the saved token and the "orderId" intent extra. On status 1 that task
 * parses the order and calls fillData, which seeds default values for each row, sizes the list and
 * attaches MyOrderListAdapter. The adapter reads and writes the addStar and addContent maps, keyed
 * by row position, and star taps redraw the list through mhandler. The submit button runs
 * LoadProductCommentTask, which turns itemsList and both maps into one POST and closes the screen
 * on success.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ItemsBean;
import com.renlera.yinwan.bean.OrderResponseBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.ProductCommentsHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewResultActivity extends UIBaseActivity implements
		OnClickListener {
	private Button btnSubmitReview;
	private Button btnmoreright;
	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private ListView lvOrderList;
	Handler mhandler;
	private MyOrderListAdapter myorderlistAdapter;
	/**
	 * Starts empty, so getCount returns 0 before the order loads; fillData replaces it with the
	 * order's items.
	 */
	private List<ItemsBean> itemsList = new ArrayList<ItemsBean>();
	/**
	 * Score for each row position, from 0 to 5; fillData puts 5 for every row, star taps overwrite
	 * it, and the submit task reads it by the same index.
	 */
	private HashMap<Integer, Integer> addStar = new HashMap<Integer, Integer>();
	/**
	 * Review text for each row position; it starts as "" for every row and is rewritten after each
	 * edit of that row's EditText.
	 */
	private HashMap<Integer, String> addContent = new HashMap<Integer, String>();
	/**
	 * Null until the order request returns status 1; the submit click checks it before using it.
	 */
	OrderResponseBean orderResponseBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviewresult_list_layout);
		findview();
		if (NetUtil.checkNet(this)) {
			// Skipped when there is no network; then the list stays empty and only a toast shows.
			new LoadOrderListTask(SharedPrefUtil.getToken(this),getIntent().getStringExtra("orderId")).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}
		// Message 0 is the only one handled; star taps send it, and the rebind redraws every
		// visible row from addStar.
		mhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					myorderlistAdapter.notifyDataSetChanged();
					break;
				}
			};
		};

	}

	private void findview() {
		btnSubmitReview = (Button) findViewById(R.id.btnSubmitReview);
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("我来评价");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		btnSubmitReview.setOnClickListener(this);
		lvOrderList = (ListView) findViewById(R.id.lvOrderList);
		// Created before any data exists; it reads itemsList from the activity, so it holds no
		// data of its own.
		myorderlistAdapter = new MyOrderListAdapter(this);
	}

	@Override
	public void fillData() {
		super.fillData();
		// Needs orderResponseBean to be set, which LoadOrderListTask does just before calling
		// here.
		itemsList = orderResponseBean.getItems();
		// Every index gets 5 stars and empty text, so getView and the submit loop always find a
		// key; for 3 items, keys 0, 1 and 2 are filled.
		for (int i = 0; i < itemsList.size(); i++) {
			addStar.put(i, 5);
			addContent.put(i, "");
		}
		// The height is set before the adapter is attached, because it inflates and measures each
		// row by calling the adapter directly.
		setListViewHeight();
		lvOrderList.setAdapter(myorderlistAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnSubmitReview:
			// Submitting needs a loaded order with a non-blank id; otherwise only a data-error
			// toast appears.
			if (orderResponseBean != null
					&& !StringUtil.isBlank(orderResponseBean.getId())) {
				new LoadProductCommentTask(orderResponseBean.getId()).execute();
			} else {
				Toast.makeText(ReviewResultActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	// 动态设置listview的高度，dividerHeight:listview item 间隔高度
	public void setListViewHeight() {
		if (myorderlistAdapter != null) {
			// Builds every row once, measures it with no size limit and adds up the heights, plus
			// one divider between each pair of rows; for example, three rows of 200 px with a 2 px
			// divider give 3*200 + 2*2 = 604 px, tall enough for every row.
			int totalHeight = 0;
			for (int i = 0; i < myorderlistAdapter.getCount(); i++) {
				View listItem = myorderlistAdapter.getView(i, null, lvOrderList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			LayoutParams params = lvOrderList.getLayoutParams();

			params.height = totalHeight
					+ (lvOrderList.getDividerHeight() * (myorderlistAdapter
							.getCount() - 1));
			// 设置margin属性
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			marginParams.setMargins(0, 0, 0, 0);

			lvOrderList.setLayoutParams(params);
		}
	}

	/**
	 * Binds each ItemsBean to a row and writes the user's star and text input back into the
	 * activity's maps by position.
	 */
	private class MyOrderListAdapter extends BaseAdapter {

		/**
		 * Holds the bean of the row bound last; every getView call overwrites it.
		 */
		ItemsBean tradeBean;
		private Context mContext;
		// 当前正在编辑评论的行
		private Integer contentIndex = -1;

		public MyOrderListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return itemsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean; code that needs the item reads itemsList
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated and their views cached in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.reviewresult_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.ivProductImg = (ImageView) convertView
						.findViewById(R.id.ivProductImg);
				viewHolder.tvProductName = (TextView) convertView
						.findViewById(R.id.tvProductName);
				viewHolder.ivisGroupon = (ImageView) convertView
						.findViewById(R.id.ivisGroupon);
				viewHolder.ivisPromote = (ImageView) convertView
						.findViewById(R.id.ivisPromote);
				viewHolder.tvProductCategory = (TextView) convertView
						.findViewById(R.id.tvProductCategory);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				viewHolder.tvState = (TextView) convertView
						.findViewById(R.id.tvState);

				viewHolder.ivStar1 = (ImageView) convertView
						.findViewById(R.id.ivStar1);
				viewHolder.ivStar2 = (ImageView) convertView
						.findViewById(R.id.ivStar2);
				viewHolder.ivStar3 = (ImageView) convertView
						.findViewById(R.id.ivStar3);
				viewHolder.ivStar4 = (ImageView) convertView
						.findViewById(R.id.ivStar4);
				viewHolder.ivStar5 = (ImageView) convertView
						.findViewById(R.id.ivStar5);

				viewHolder.etContent = (EditText) convertView
						.findViewById(R.id.etContent);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			tradeBean = itemsList.get(position);
			viewHolder.tvProductName.setText(tradeBean.getProduct().getName());
			// The flag is turned into text and compared with "true"; any other text hides the
			// group-buy badge.
			if ((tradeBean.getProduct().getIsGroupon() + "")
					.equals("true")) {
				viewHolder.ivisGroupon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivisGroupon.setVisibility(View.GONE);
			}
			if (tradeBean.getProduct().getIsPromotion()) {
				viewHolder.ivisPromote.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivisPromote.setVisibility(View.GONE);
			}

			// A missing category shows a fixed no-category label instead of the category name.
			if (tradeBean.getProductCategory() != null) {
				viewHolder.tvProductCategory.setText("类别："
						+ tradeBean.getProductCategory().getName());
			} else {
				viewHolder.tvProductCategory.setText("暂无分类");
			}
			viewHolder.tvPrice.setText("￥" + tradeBean.getPrice());

			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(tradeBean.getProduct().getImg(),
							viewHolder.ivProductImg);

			// The Integer is unboxed here, so fillData must already have seeded this position. The
			// stored score picks both the label and how many stars are lit: 0 to 2 give the
			// bad-review label, 3 gives the middle one, and 4 or 5 give the good one. For example,
			// score 3 lights stars one to three and grays stars four and five.
			switch (addStar.get(position)) {
			case 0:
				viewHolder.tvState.setText("差评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star_gray);
				viewHolder.ivStar2.setBackgroundResource(R.drawable.star_gray);
				viewHolder.ivStar3.setBackgroundResource(R.drawable.star_gray);
				viewHolder.ivStar4.setBackgroundResource(R.drawable.star_gray);
				viewHolder.ivStar5.setBackgroundResource(R.drawable.star_gray);

				break;
			case 1:
				viewHolder.tvState.setText("差评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar2.setBackgroundResource(R.drawable.star_gray);
				viewHolder.ivStar3.setBackgroundResource(R.drawable.star_gray);
				viewHolder.ivStar4.setBackgroundResource(R.drawable.star_gray);
				viewHolder.ivStar5.setBackgroundResource(R.drawable.star_gray);
				break;
			case 2:
				viewHolder.tvState.setText("差评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar2.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar3.setBackgroundResource(R.drawable.star_gray);
				viewHolder.ivStar4.setBackgroundResource(R.drawable.star_gray);
				viewHolder.ivStar5.setBackgroundResource(R.drawable.star_gray);
				break;
			case 3:
				viewHolder.tvState.setText("中评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar2.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar3.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar4.setBackgroundResource(R.drawable.star_gray);
				viewHolder.ivStar5.setBackgroundResource(R.drawable.star_gray);
				break;
			case 4:
				viewHolder.tvState.setText("好评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar2.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar3.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar4.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar5.setBackgroundResource(R.drawable.star_gray);
				break;
			case 5:
				viewHolder.tvState.setText("好评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar2.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar3.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar4.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar5.setBackgroundResource(R.drawable.star);
				break;

			}

			// The position is stored in the tag on every bind, and the listener reads the tag at
			// click time, so after recycling it writes to the row this view currently shows.
			viewHolder.ivStar1.setTag(position);
			viewHolder.ivStar1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int getposi = (Integer) v.getTag();
					// Tapping the n-th star sets the score to n; taps only ever store 1 to 5.
					addStar.put(getposi, 1);
					mhandler.sendEmptyMessage(0);
				}
			});

			viewHolder.ivStar2.setTag(position);
			viewHolder.ivStar2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int getposi = (Integer) v.getTag();
					addStar.put(getposi, 2);
					mhandler.sendEmptyMessage(0);
				}
			});

			viewHolder.ivStar3.setTag(position);
			viewHolder.ivStar3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int getposi = (Integer) v.getTag();
					addStar.put(getposi, 3);
					mhandler.sendEmptyMessage(0);
				}
			});

			viewHolder.ivStar4.setTag(position);
			viewHolder.ivStar4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int getposi = (Integer) v.getTag();
					addStar.put(getposi, 4);
					mhandler.sendEmptyMessage(0);
				}
			});

			viewHolder.ivStar5.setTag(position);
			viewHolder.ivStar5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int getposi = (Integer) v.getTag();
					addStar.put(getposi, 5);
					mhandler.sendEmptyMessage(0);
				}
			});

			viewHolder.etContent.setTag(position);
			viewHolder.etContent.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						contentIndex = (Integer) v.getTag();
					}
					// Returning false leaves the event to the EditText, so focus and the cursor
					// still behave normally.
					return false;
				}
			});

			// A final local copy lets the watcher read this view's current tag each time the text
			// changes.
			final EditText etContent = viewHolder.etContent;
			viewHolder.etContent.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// Stores the whole current text rather than the change, so the map always holds
				// the latest full content for the row.
				@Override
				public void afterTextChanged(Editable s) {
					// The text is stored under the position held in this EditText's tag.
					addContent.put((Integer) etContent.getTag(), s + "");

				}
			});
			return convertView;
		}
	}

	/**
	 * Fetches one order by id with the given token on a background thread and fills the screen
	 * from its "order" object.
	 */
	class LoadOrderListTask extends
			AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String id;

		protected LoadOrderListTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", accessToken));
				parameters.add(new PostParameter("id", id));
				BusinessHelper bh = new BusinessHelper();
				// When the helper throws SystemException, json stays null and onPostExecute shows
				// the load-failed toast.
				json = bh.call("order/view", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				int state;
				try {
					state = result.getInt("status");
					// Only status 1 fills the list; any other status value shows nothing.
					if (state == 1) {
						orderResponseBean = JSON.parseObject(result
								.getJSONObject("order").toString(),
								OrderResponseBean.class);
						fillData();
					} else if (result.getInt("status") == Constants.FAIL) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ReviewResultActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ReviewResultActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * Posts the product id, text and score of every row for one order, and closes the screen when
	 * the server reports status 1.
	 */
	class LoadProductCommentTask extends AsyncTask<String, Void, JSONObject> {
		private String orderId;

		protected LoadProductCommentTask(String orderId) {
			this.orderId = orderId;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created on the first submit and reused on later ones.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						ReviewResultActivity.this, "请稍后...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(ReviewResultActivity.this)));
				parameters.add(new PostParameter("orderId", orderId));
				// Each row adds three parameters in a fixed order, so the server gets parallel
				// repeated keys; two items give productIds, contents, scores, productIds,
				// contents, scores. Index i into addContent and addStar matches the same position
				// in itemsList.
				for (int i = 0; i < itemsList.size(); i++) {
					parameters.add(new PostParameter("productIds", itemsList
							.get(i).getProduct().getId()));
					// Blank text is sent as an empty string, so every product still has a contents
					// entry.
					if (!StringUtil.isBlank(addContent.get(i))) {
						parameters
								.add(new PostParameter("contents", addContent
										.get(i)));
					} else {
						parameters.add(new PostParameter("contents", ""));
					}
					parameters.add(new PostParameter("scores", addStar.get(i)
							.intValue()));
				}

				ProductCommentsHelper ph = new ProductCommentsHelper();
				json = ph.call("product-comment", "save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it also closes when the
			// call returned null. A null result shows a failure toast.
			if (pd != null)
				pd.dismiss();
			if (result != null) {
				int state;
				try {
					state = result.getInt("status");
					if (state == 1) {
						Toast.makeText(ReviewResultActivity.this, "评论成功", Toast.LENGTH_LONG)
								.show();
						// Sets a shared refresh flag and stores 10 under the "comment" key on the
						// application before the screen closes.
						Constants.REVIEWISFRESH = true;
						((CommonApplication) getApplicationContext())
								.sethmCache("comment", 10);
						finish();

					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ReviewResultActivity.this, "评论失败", Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ReviewResultActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ReviewResultActivity", "JSONException");
				}
			} else {
				Toast.makeText(ReviewResultActivity.this, "评论失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Caches one row's views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView ivProductImg;
		TextView tvProductName;
		ImageView ivisGroupon, ivisPromote;
		TextView tvProductCategory, tvPrice, tvState;
		ImageView ivStar1, ivStar2, ivStar3, ivStar4, ivStar5;
		EditText etContent;
	}
}
