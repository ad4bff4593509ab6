/*
 * Shows the signed-in user's cart grouped by shop, with each shop as an outer list row that holds
 * a nested list of its products and per-product quantity steppers. On every resume the views are
 * looked up again and, when a network is available, LoadShopListTask fetches the cart and
 * refreshes the outer adapter. Binding an outer row points the activity's productList and
 * grouponNumbers at that shop's products and builds a ListAdapter and a total-recomputing Handler
 * over them. The steppers change a count and send message 0 to that Handler. Deleting a shop goes
 * through a confirmation dialog and LoadCartDelByShopTask, then the cart is reloaded.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.HomeGouWuCheActivity;
import com.renlera.yinwan.activity.MainActivity;
import com.renlera.yinwan.activity.ShopNearbyActivity;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.CartsBean;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.helper.ShopHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.CommonDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and item-click listener: onClick handles the header back area and
 * the activity-level btnGo, and onItemClick for the shop list does nothing.
 */
public class CartActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	
	/**
	 * llNoData is made visible only when the cart request returns the FAIL status.
	 */
	private LinearLayout llmoreback, llNoData;
	private TextView tvmoreleft;
	private Button btnmoreright, btnGo;

	private List<CartsBean> cartList = new ArrayList<CartsBean>();//购物车数据List
	private List<ProductBean> productList = new ArrayList<ProductBean>();//产品List

	/**
	 * mylistAdapter is the outer shop adapter; listAdapter and mhandler hold only the most
	 * recently bound shop row's inner adapter and handler, since each outer getView overwrites
	 * them.
	 */
	private MyListAdapter mylistAdapter;
	private ListAdapter listAdapter;
	private ListView lvShopList;
	private Handler mhandler;
	private ArrayList<String> grouponNumbers = new ArrayList<String>();// 单个产品数量list
	private Double strAllPrice = 0.0;// 产品总价

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// View lookup is not done here but in findView, which onResume calls each time.
		setContentView(R.layout.home_cart_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// findView runs on every resume, so a fresh MyListAdapter is attached before the load task
		// refreshes it.
		findView();
		// Without connectivity no request is made and cartList keeps whatever it already held.
		if (NetUtil.checkNet(this)) {
			new LoadShopListTask().execute();
		} else {
			Toast.makeText(CartActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("购物车");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
		lvShopList = (ListView) findViewById(R.id.lvShopList);
		lvShopList.setOnItemClickListener(this);
		mylistAdapter = new MyListAdapter(this);
		lvShopList.setAdapter(mylistAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnGo:
			Intent intentGo = new Intent(CartActivity.this,
					ShopNearbyActivity.class);
			startActivity(intentGo);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sizes the nested list to show every row without scrolling: each row from listAdapter is
	 * measured with unspecified specs and the heights are summed, plus one divider between each
	 * pair. For example, 3 rows of 120px with a 2px divider give 360 + 2 * 2 = 364. Because it
	 * reads the listAdapter field, it must run after that field is set to the row's adapter.
	 */
	private void setListViewHeight(ListView lvCostItem) {
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, lvCostItem);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			// The params are cast to MarginLayoutParams below, so the nested list's parent must
			// supply margin-capable layout params or a ClassCastException is thrown.
			ViewGroup.LayoutParams params = lvCostItem.getLayoutParams();
			params.height = totalHeight
					+ (lvCostItem.getDividerHeight() * (listAdapter.getCount() - 1));

			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			lvCostItem.setLayoutParams(params);
		}
	}

	
	/**
	 * The negative button is the one labelled delete and starts LoadCartDelByShopTask for ShopId;
	 * the positive button only cancels.
	 */
	public void deleteDialog(String ShopName, final String ShopId) {
		CommonDialog.Builder backbuilder = new CommonDialog.Builder(this);
		backbuilder.setTitle("删除");
		backbuilder.setMessage("要删除" + ShopName + "的商品吗？");
		backbuilder.setNegativeButton("删除",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new LoadCartDelByShopTask(ShopId).execute();
						dialog.dismiss();
					}
				});
		backbuilder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		backbuilder.create().show();
	}
	

	/************************ 二级listView适配器 **************************/
	private class ListAdapter extends BaseAdapter {
		private Context mContext;
		private ProductBean productBean;
		// The products and counts of the shop row that built this adapter, and that row's total.
		private List<ProductBean> productList = CartActivity.this.productList;
		private ArrayList<String> grouponNumbers = CartActivity.this.grouponNumbers;
		/**
		 * Set by the outer getView right after this adapter is constructed; both steppers send
		 * message 0 to it so the shop row's total is redrawn.
		 */
		private Handler mhandler;

		public ListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// A null product list is shown as zero rows.
			return productList == null ? 0 : productList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, not the product bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolderTwo viewHolder = null;
			// A row view is inflated once and its holder is cached as the tag; recycled views
			// reuse the holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.cart_order_item, null);

				viewHolder = new ViewHolderTwo();

				viewHolder.tvProductName = (TextView) convertView
						.findViewById(R.id.tvProductName);
				viewHolder.tvProductPrice = (TextView) convertView
						.findViewById(R.id.tvProductPrice);
				viewHolder.tvNumber = (TextView) convertView
						.findViewById(R.id.tvNumber);
				viewHolder.ivNumReduce = (ImageView) convertView
						.findViewById(R.id.ivNumReduce);
				viewHolder.ivNumAdd = (ImageView) convertView
						.findViewById(R.id.ivNumAdd);
				viewHolder.ivProductImg = (ImageView) convertView
						.findViewById(R.id.ivProductImg);
				viewHolder.llall = (LinearLayout)convertView.
						findViewById(R.id.llall);
				viewHolder.llall.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						System.out.println("listitem");
					}
				});
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolderTwo) convertView.getTag();
			}

			// The product image URL gets the "!small.jpg" suffix appended before it is loaded into
			// the row.
			productBean = productList.get(position);
			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(productBean.getImg() + "!small.jpg",
							viewHolder.ivProductImg);
			viewHolder.tvProductName.setText(productBean.getName());
			viewHolder.tvProductPrice.setText("¥" + productBean.getPrice());
			// grouponNumbers is read by the same position as productList; both lists have one
			// entry per product because the outer getView fills the counts from the product list.
			viewHolder.tvNumber.setText(grouponNumbers.get(position));
			viewHolder.ivNumReduce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The count only goes down while it is at least 1, so it never drops below 0;
					// for example "1" becomes "0", and pressing again shows the already-zero
					// toast.
					if (Integer.parseInt(grouponNumbers.get(position)) >=1) {
						grouponNumbers
								.set(position,
										""+(Integer.parseInt(grouponNumbers.get(position)) - 1));
						
						
						notifyDataSetChanged();
						mhandler.sendEmptyMessage(0);
					} else {
						Toast.makeText(CartActivity.this, "商品数量已经减为零了", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			viewHolder.ivNumAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int i;
					// Incrementing has no upper bound; the count string is parsed, raised by one
					// and stored back as a string.
					int m = Integer.parseInt(grouponNumbers.get(position)) + 1;
					
					grouponNumbers.set(position, "" +m );
					int nowNumber = 0;
					for (i = 0; i < grouponNumbers.size(); i++) {
						nowNumber = nowNumber
								+ Integer.parseInt(grouponNumbers.get(i));
					}

					grouponNumbers.set(position, ""+m);
					
					// notifyDataSetChanged redraws the count texts, and message 0 makes the row's
					// handler recompute the shop total.
					notifyDataSetChanged();
					mhandler.sendEmptyMessage(0);
				}
			});
			return convertView;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	
	
	/********************************** 一级listView适配器 **************************/
	private class MyListAdapter extends BaseAdapter {
		/**
		 * Overwritten on each bind, so it holds only the last bound shop.
		 */
		CartsBean cartBean;
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Reads the activity's cartList field at call time, so it sees the list that
			// LoadShopListTask stored.
			return cartList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.cart_item, null);
				viewHolder = new ViewHolder();
				viewHolder.gvCartProduct = (GridView) convertView
						.findViewById(R.id.gvCartProduct);
				viewHolder.tvShopName = (TextView) convertView
						.findViewById(R.id.tvShopName);
				viewHolder.tvQuantity = (TextView) convertView
						.findViewById(R.id.tvQuantity);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				viewHolder.btnDelete = (Button) convertView
						.findViewById(R.id.btnDelete);
				viewHolder.btnGo = (Button) convertView.findViewById(R.id.btnGo);
				viewHolder.lvCostItem = (ListView) convertView
						.findViewById(R.id.lvCostItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			cartBean = cartList.get(position);
			viewHolder.tvShopName.setText(cartBean.getShop().getName());
			viewHolder.tvQuantity.setText("数量：x" + cartBean.getQuantity());
			// The initial total is the server price formatted by StringUtil.getDoubleTwo; the
			// handler overwrites this text once a stepper is pressed.
			viewHolder.tvPrice.setText("￥" +StringUtil.getDoubleTwo(cartBean.getPrice()));
			// The shop name and id are read from cartList when the button is clicked, using the
			// position captured at bind time.
			viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteDialog(cartList.get(position).getShop().getName(),
							cartList.get(position).getShop().getId() + "");
				}
			});
			
			// The position is stored as the button's tag and read back on click to choose the shop
			// whose id, name and bean are passed to HomeGouWuCheActivity. putExtra with a bean
			// needs a Serializable or Parcelable type.
			viewHolder.btnGo.setTag(position);
			viewHolder.btnGo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();

					Intent intent = new Intent(CartActivity.this,
							HomeGouWuCheActivity.class);
					intent.putExtra("ShopId", cartList.get(index).getShop()
							.getId() + "");
					intent.putExtra("ShopName", cartList.get(index).getShop()
							.getName());
					intent.putExtra("shopBean", cartList.get(index).getShop());
					startActivity(intent);
				}
			});
			
			// Each outer row's binding gives productList and grouponNumbers that row's products and
			// counts; its inner adapter and total handler keep those lists.
			productList = cartBean.getProducts();
			// Every product count starts at "1" regardless of the server quantity, and each rebind
			// of an outer row resets the counts again.
			grouponNumbers = new ArrayList<String>();
			for (ProductBean product:productList){
				grouponNumbers.add("1");
			}
			
			// The inner adapter is built after the two fields are reassigned, so its field
			// initializers capture this row's lists.
			listAdapter = new ListAdapter(
					CartActivity.this);
			
			// The height is measured through the listAdapter field, which already points at the
			// new adapter, even though setAdapter comes next.
			setListViewHeight(viewHolder.lvCostItem);
			viewHolder.lvCostItem.setAdapter(listAdapter);
			
			// A final local is needed so the anonymous handler can write to this row's price view.
			final TextView tvAllPrice = viewHolder.tvPrice;
			mhandler = new Handler() {
				private List<ProductBean> productList = CartActivity.this.productList;
				private ArrayList<String> grouponNumbers = CartActivity.this.grouponNumbers;

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						int j;
						// Total = sum of count times parsed price. For example, counts "2","1"
						// with prices "3.5","10" give 2 * 3.5 + 1 * 10 = 17.0, shown as "¥17.00".
						// A price that is not numeric throws NumberFormatException.
						strAllPrice = 0.0;
						for (j = 0; j < grouponNumbers.size(); j++) {
							strAllPrice = strAllPrice
									+ Integer.parseInt(grouponNumbers.get(j))
									* Double.parseDouble(productList.get(j).getPrice());
						}
						tvAllPrice.setText("¥" + String.format("%.2f", strAllPrice));
						break;
					default:
						break;
					}
				}
			};
			// The handler is attached only after the inner adapter exists, and before any stepper
			// in the row can be clicked.
			listAdapter.mhandler = mhandler;
			return convertView;
		}
	}
	
	
	/**
	 * Loads the cart from the server in the background and replaces cartList on the UI thread.
	 */
	class LoadShopListTask extends
			AsyncTask<String, Void, JSONObject> {
		protected LoadShopListTask() {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;

			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// The stored access token is the only request parameter.
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(CartActivity.this)));

				// A SystemException leaves jsonObject null, which onPostExecute treats as a load
				// failure.
				jsonObject = new BusinessHelper().call("cart/shop", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result means the request threw a SystemException; the progress indicator is
			// hidden and a load failure message is shown.
			if (null == result) {
				progressbar.setVisibility(View.GONE);
				Toast.makeText(CartActivity.this, "数据加载失败", Toast.LENGTH_LONG)
						.show();
			} else {
				try {
					// A status other than SUCCESS or FAIL leaves the list, the progress view and
					// the no-data view unchanged.
					if (result.getInt("status") == Constants.SUCCESS) {
						List<CartsBean> temp = CartsBean
								.constractList(result.getJSONArray("carts"));
						// The old list is cleared and then replaced with the parsed list; the
						// adapter reads the field, so notifyDataSetChanged shows the new list.
						cartList.clear();
						cartList = temp;
						mylistAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
						llNoData.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						// On FAIL the cart is emptied and the no-data view is shown.
						cartList.clear();
						mylistAdapter.notifyDataSetChanged();
						progressbar.setVisibility(View.GONE);
						llNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CartActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(CartActivity.this, "数据加载失败", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}
	
	/**
	 * Deletes every cart item of one shop, with the shop id given at construction; execute
	 * arguments are not used.
	 */
	class LoadCartDelByShopTask extends AsyncTask<String, Void, JSONObject> {
		private String shopId;
		protected LoadCartDelByShopTask(String shopId) {
			this.shopId = shopId;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				ShopHelper helper = new ShopHelper();
				// ShopHelper sends the token and shop id; a SystemException leaves the result
				// null, which becomes the failure toast.
				jsonObject = helper.delcartbyShop(SharedPrefUtil.getToken(CartActivity.this), shopId);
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
					if (result.getInt("status") == Constants.SUCCESS) {
						// On success the server message is shown, the cart is reloaded, and
						// onResume is called directly on the static MainActivity instance, which
						// requires that instance to be set.
						Toast.makeText(CartActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
						new LoadShopListTask().execute();
						MainActivity.instance.onResume();
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(CartActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CartActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CartActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Cached views of one shop row, stored as the row view's tag by MyListAdapter.
	 */
	static class ViewHolder {
		GridView gvCartProduct;
		TextView tvShopName;
		TextView tvQuantity;
		TextView tvPrice;
		Button btnDelete;
		Button btnGo;
		ListView lvCostItem;
	}

	/**
	 * Cached views of one product row in the nested list, stored as the row view's tag by
	 * ListAdapter.
	 */
	static class ViewHolderTwo {
		TextView tvProductName;
		TextView tvProductPrice;
		TextView tvNumber;
		ImageView ivNumReduce;
		ImageView ivNumAdd;
		ImageView ivProductImg;
		LinearLayout llall;
	}

}
