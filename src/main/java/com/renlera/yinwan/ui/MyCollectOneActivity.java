/*
 * Shows the signed-in user's favourite shops as a paged list, where each page comes from the
 * "favorite/mine" service and is appended as it arrives. onCreate requests page 1, and the
 * CustomListView's load-more callback asks for later pages until the counter of requested pages
 * reaches the server's totalPage. A long press removes a favourite from the screen at once and
 * sends a "favorite/delete" request in the background. favoriteList backs the adapter, and shopIds
 * mirrors it with a placeholder in slot 0. Both lists must change together whenever a row is added
 * or removed.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.FavoriteBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏-商家
 * 
 */
public class MyCollectOneActivity extends UIBaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		CustomListView.OnLoadMoreListener {
	private Context mContext;

	private CustomListView cmlvProductList;// 自定义刷新加载显示的ListView
	private MyListAdapter mylistAdapter;// 商家列表的适配器
	private List<FavoriteBean> favoriteList = new ArrayList<FavoriteBean>();
	/**
	 * Shop-favourite ids in list order, rebuilt after each loaded page with "headview" in slot 0,
	 * so index n matches list position n (favoriteList index n - 1).
	 */
	private List<String> shopIds = new ArrayList<String>();
	private Handler mHandler;

	/**
	 * Page number of the most recent request, starting at 1. It is stepped down again when a
	 * request returns null.
	 */
	private int begin = 1;
	/**
	 * Page count reported by the server as totalPage. It stays 1 until the first response arrives.
	 */
	private int total = 1;
	/**
	 * Number of pages asked for so far, compared with total to decide whether another page exists.
	 */
	private int totalLinShi = 1;
	/**
	 * Placeholder shown when the server reports FAIL or the last favourite is removed.
	 */
	private LinearLayout llNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_one_layout);
		mContext = MyCollectOneActivity.this;
		findView();
		fillData();
		// Page 1 is fetched only when a network is available; otherwise a toast is shown and the
		// list stays empty.
		if (NetUtil.checkNet(MyCollectOneActivity.this)) {
			new LoadCollectListTask("shop", begin).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 获取控件
	 */
	@Override
	public void findView() {
		super.findView();
		cmlvProductList = (CustomListView) this.findViewById(R.id.cmlvProductList);
		mylistAdapter = new MyListAdapter(this);
		cmlvProductList.setAdapter(mylistAdapter);
		// With auto load-more on, scrolling to the end calls onLoadMore, which goes through
		// loadMoreData.
		cmlvProductList.setAutoLoadMore(true);
		cmlvProductList.setOnItemClickListener(this);
		cmlvProductList.setOnItemLongClickListener(this);
		cmlvProductList.setOnLoadListener(this);
		mHandler = new Handler();
		llNoData = (LinearLayout) findViewById(R.id.llNoData);
	}

	@Override
	public void fillData() {
		super.fillData();
	}

	/**
	 * 单击跳到商家详情页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Row position is shifted down by one to skip the list's header row. ShopCatgoryUtil fills
		// the intent for the tapped shop, and the result is started directly.
		startActivity(ShopCatgoryUtil.checkShopBean(mContext, intent,
				favoriteList.get(position - 1).getShop()));
	}

	/**
	 * 长按删除
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The listener position is kept as is; favoriteList uses subtract one because row 0 of the
		// list is a header, so position 1 maps to favoriteList index 0.
		final int clickPosition = position;
		final CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle("删除");
		builder.setMessage("确定取消收藏吗？");
		// The button labels are swapped against their keys: the positive button ("取消") only closes
		// the dialog, and the negative button ("确定") performs the removal.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (NetUtil.checkNet(MyCollectOneActivity.this)) {
					// The shop id is read before the entry is removed below, since the removal
					// shifts every later index down.
					new LoadCancelCollectTask(favoriteList.get(clickPosition - 1)
							.getShop().getId() + "").execute();
					// Local removal happens at once, without waiting for the server. A failed
					// delete only produces a toast, and the row stays gone.
					favoriteList.remove(clickPosition - 1);
					// shopIds is indexed by list position rather than position - 1, because its
					// slot 0 holds the "headview" placeholder.
					shopIds.remove(clickPosition);
					if (favoriteList.size() == 0) {
						llNoData.setVisibility(View.VISIBLE);
					}
					mylistAdapter.notifyDataSetChanged();
					dialog.dismiss();
				} else {
					Toast.makeText(MyCollectOneActivity.this,
							R.string.NoSignalException, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		builder.create().show();
		return true;
	}

	public void loadMoreData() {

		// Example: with total = 3, the first call requests page 2 and sets totalLinShi to 2, and
		// the second call requests page 3 and sets it to 3. The third call finds 3 < 3 false and
		// tells the list there is nothing more to load.
		if (totalLinShi < total) {
			// begin is raised inside the delayed runnable, but totalLinShi is raised at once. A
			// second load-more within the 500 ms delay therefore sees the updated count and cannot
			// request the same page twice.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					begin++;
					int b = begin;
					new LoadCollectListTask("shop", b).execute();
					// The loading footer is reset as soon as the request starts, not when its
					// result arrives.
					cmlvProductList.onLoadMoreComplete();
				}
			}, 500);
			totalLinShi++;
		} else {
			cmlvProductList.onNoLoadMore();
		}
	}

	public void NoloadMore() {
		cmlvProductList.onNoLoadMore();
	}

	public void loadComplete() {
		cmlvProductList.onLoadMoreComplete();
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	/**
	 * 取消收藏
	 */
	class LoadCancelCollectTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Id of the shop whose favourite is removed, already converted to a string.
		 */
		String shopId;

		public LoadCancelCollectTask(String shopId) {
			this.shopId = shopId;
		}

		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(MyCollectOneActivity.this)));
				postParams.add(new PostParameter("query.shopId", shopId));
				BusinessHelper wsh = new BusinessHelper();
				// Any SystemException from the call leaves result null, which onPostExecute
				// reports as a load failure.
				result = wsh.call("favorite/delete", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Only the SUCCESS and FAIL status codes produce a message; any other status
					// is ignored without a message.
					if (result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(MyCollectOneActivity.this, "取消收藏成功",
								Toast.LENGTH_SHORT).show();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(MyCollectOneActivity.this, "取消收藏失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyCollectOneActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(MyCollectOneActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * 加载收藏列表
	 * 
	 */
	class LoadCollectListTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Favourite category sent as query.type; this screen always passes "shop".
		 */
		private String type;
		/**
		 * Page requested by this task, fixed when the task is built. It shadows the activity's
		 * begin, so the activity field is named explicitly further down.
		 */
		private int begin;

		protected LoadCollectListTask(String type, int begin) {
			this.type = type;
			this.begin = begin;
		}

		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				postParams.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(MyCollectOneActivity.this)));
				postParams.add(new PostParameter("query.type", type));
				postParams.add(new PostParameter("query.begin", begin));
				postParams.add(new PostParameter("query.locationId",
						SharedPrefUtil.getLocationId(MyCollectOneActivity.this)));
				// The remaining fields ask for enabled favourites ordered by addTime, newest
				// first.
				postParams.add(new PostParameter("query.enabled", true));
				postParams.add(new PostParameter("query.order", "addTime"));
				postParams.add(new PostParameter("query.desc", "true"));
				BusinessHelper wsh = new BusinessHelper();
				result = wsh.call("favorite/mine", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<FavoriteBean> temp = FavoriteBean
								.constractList(result.getJSONArray("favorites"));
						// New rows are appended, so pages build up in the order their responses
						// arrive.
						favoriteList.addAll(temp);
						mylistAdapter.notifyDataSetChanged();
						total = result.getInt("totalPage");
						// With a single page, load-more is switched off right away, before the
						// user reaches the end of the list.
						if (total == 1) {
							NoloadMore();
						}
						// shopIds is rebuilt from the whole favoriteList rather than extended,
						// which keeps it aligned with the list after several pages.
						shopIds.clear();
						shopIds.add("headview");
						for (FavoriteBean favorite : favoriteList) {
							shopIds.add(favorite.getId() + "");
						}
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						progressbar.setVisibility(View.GONE);
						llNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyCollectOneActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(MyCollectOneActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				// A null result means the request failed in the background. The page counters
				// are stepped back so the same page is requested again on the next load-more.
				MyCollectOneActivity.this.begin--;
				totalLinShi--;
				progressbar.setVisibility(View.GONE);
				Toast.makeText(MyCollectOneActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	/**
	 * 商家列表的适配器
	 * 
	 */
	private class MyListAdapter extends BaseAdapter {

		FavoriteBean shopBean;
		private Context mContext;

		public MyListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return favoriteList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the bean, so getItem gives no access to row
			// data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			// Rows are inflated once and then reused. The ViewHolder stored in the tag saves
			// repeating the findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.start_recommend_shop_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivShopImg = (ImageView) convertView
						.findViewById(R.id.ivShopImg);
				viewHolder.tvShopName = (TextView) convertView
						.findViewById(R.id.tvShopName);
				viewHolder.tvStartTime = (TextView) convertView
						.findViewById(R.id.tvStartTime);
				viewHolder.tvEndTime = (TextView) convertView
						.findViewById(R.id.tvEndTime);
				viewHolder.tvSendPrice = (TextView) convertView
						.findViewById(R.id.tvSendPrice);
				viewHolder.RatingBar = (RatingBar) convertView
						.findViewById(R.id.RatingBar);
				viewHolder.ivISVip = (ImageView) convertView
						.findViewById(R.id.ivISVip);
				viewHolder.ivISPromotion = (ImageView) convertView
						.findViewById(R.id.ivISPromotion);
				viewHolder.ivISGroupon = (ImageView) convertView
						.findViewById(R.id.ivISGroupon);
				viewHolder.ivIsSend = (ImageView) convertView
						.findViewById(R.id.ivIsSend);
				viewHolder.tvDistance = (TextView) convertView
						.findViewById(R.id.tvDistance);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			shopBean = favoriteList.get(position);
			viewHolder.tvShopName.setText(shopBean.getShop().getName());
			viewHolder.tvStartTime.setText(shopBean.getShop()
					.getStartTime());
			viewHolder.tvEndTime
					.setText(shopBean.getShop().getEndTime());
			// Fallbacks apply when the shop gives blank values, so a shop with neither shows
			// "0元起送/尽快分钟".
			String sendMoney = "0";
			String sendSpeet = "尽快";

			if (!StringUtil.isBlank(shopBean.getShop().getSendPrice())) {
				sendMoney = shopBean.getShop().getSendPrice();
			}
			if (!StringUtil
					.isBlank(shopBean.getShop().getSpeedTime())) {
				sendSpeet = shopBean.getShop().getSpeedTime();
			}

			viewHolder.tvSendPrice.setText(sendMoney + "元起送/" + sendSpeet+ "分钟");
			// Distance is shown only when a latitude is stored in preferences; without one the row
			// reads "暂无信息".
			if (StringUtil.isBlank(SharedPrefUtil
					.getLat(MyCollectOneActivity.this))) {
				viewHolder.tvDistance.setText("暂无信息");
			} else {
				viewHolder.tvDistance.setText(shopBean.getShop().getDistance() + "km");
			}

			// Each badge is set to VISIBLE or GONE on every bind, because a reused row would
			// otherwise keep the badge state of the shop it showed before.
			if (shopBean.getShop().getVip().equals("true")
					|| shopBean.getShop().getVip() == true) {
				viewHolder.ivISVip.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISVip.setVisibility(View.GONE);
			}
			if (shopBean.getShop().getPromotion().equals("true")
					|| shopBean.getShop().getPromotion() == true) {
				viewHolder.ivISPromotion.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISPromotion.setVisibility(View.GONE);
			}
			if (shopBean.getShop().getGroupon().equals("true")
					|| shopBean.getShop().getGroupon() == true) {
				viewHolder.ivISGroupon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivISGroupon.setVisibility(View.GONE);
			}
			if (shopBean.getShop().getDeliver().equals("true")) {
				viewHolder.ivIsSend.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivIsSend.setVisibility(View.GONE);
			}
			// The score is parsed as a double and cut to a whole number, so "4.7" gives four
			// stars. A null or non-numeric score makes parseDouble throw.
			viewHolder.RatingBar.setRating((int) Double.parseDouble(shopBean
					.getShop().getScore()));
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(shopBean.getShop().getImg(),
							viewHolder.ivShopImg);
			// The image is loaded through the application's shared image loader into the reused
			// ImageView.
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so that getView can reach them through the row's tag.
	 */
	static class ViewHolder {
		ImageView ivShopImg;
		TextView tvShopName;
		TextView tvStartTime;
		TextView tvEndTime;
		TextView tvSendPrice;
		TextView tvDistance;
		RatingBar RatingBar;
		ImageView ivISVip;

		ImageView ivISPromotion;
		ImageView ivISGroupon;
		ImageView ivIsSend;
	}
}
