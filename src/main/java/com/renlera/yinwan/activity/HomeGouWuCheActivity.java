/*
 * Shows one shop's shopping cart, taken from the "shopBean" extra, and lets the user check items
 * one by one or all at once while a running total and item count stay on the checkout button.
 * Checked items are sent on to GouWuCheApplyActivity. List rows send "add" and "reduce" changes as
 * local broadcasts. The receiver stores the row index, the proposed quantity and the direction in
 * fields, shows a progress dialog and starts UpdateCartCountTsk. MyHandler gets the result and
 * only then writes the quantity into cartList and adjusts the totals. The handler reads those
 * fields as they are when the result arrives.
 */
package com.renlera.yinwan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.ProductShoppingCartAdapter;
import com.renlera.yinwan.bean.CartShopResponse;
import com.renlera.yinwan.bean.CartsBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.UpdateCartCountTsk;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeGouWuCheActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Button btnmoreright, btnGo, btnApply;
	private LinearLayout llmoreback, llNoData;
	private TextView tvmoreleft, tvAllPrice;
	private ListView lvShopList;
	private CheckBox cbAllCheck;
	/**
	 * The adapter holds this same list, so loads replace its contents in place with clear/addAll
	 * instead of assigning a new list.
	 */
	private List<CartsBean> cartList = new ArrayList<CartsBean>();
	private ProductShoppingCartAdapter adapter;
	private MyHandler myHandler;
	private Context mContext;
	/**
	 * allcount is the sum of quantities of checked items, quantity is the proposed new quantity
	 * for the row at myPostion, and both are set by the broadcast receiver before the handler uses
	 * them.
	 */
	private Integer allcount, quantity, myPostion;
	private Double allPrice = 0.0;
	/**
	 * Totals are always shown with two decimals, e.g. 12.5 becomes "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	/**
	 * Tells the handler whether to add or subtract one unit price on success, and which way to
	 * roll back quantity on failure.
	 */
	private boolean isAddProduct = true;
	private boolean isremove = false;
	private ShopBean shopbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouwuche_layout);
		mContext = this;
		myHandler = new MyHandler();
		// The extras must hold "shopBean" before findView runs, because findView reads its name
		// for the title.
		shopbean = (ShopBean) this.getIntent().getExtras().getSerializable(
				"shopBean");

		findView();
		// Runs after findView so the adapter and list are in place when results arrive.
		new LoadCartListTask().execute();
	}

	@Override
	public void findView() {
		super.findView();
		this.btnmoreright = (Button) this.findViewById(R.id.btnmoreright);
		this.btnmoreright.setVisibility(View.GONE);
		this.tvmoreleft = (TextView) this.findViewById(R.id.tvmoreleft);
		this.tvmoreleft.setText(shopbean.getName());
		this.llmoreback = (LinearLayout) this.findViewById(R.id.llmoreback);
		this.llmoreback.setOnClickListener(this);

		this.llNoData = (LinearLayout) this.findViewById(R.id.llNoData);
		this.btnGo = (Button) this.findViewById(R.id.btnGo);
		this.btnGo.setOnClickListener(this);

		this.lvShopList = (ListView) this.findViewById(R.id.xlvShopList);
		adapter = new ProductShoppingCartAdapter(mContext, cartList, myHandler);
		lvShopList.setAdapter(adapter);
		this.lvShopList.setOnItemClickListener(this);
		this.cbAllCheck = (CheckBox) this.findViewById(R.id.cbAllCheck);
		this.cbAllCheck.setOnCheckedChangeListener(this);

		this.btnApply = (Button) this.findViewById(R.id.btnApply);
		this.btnApply.setOnClickListener(this);
		this.tvAllPrice = (TextView) this.findViewById(R.id.tvAllPrice);

		// The filter field is set up at construction, before this runs; the receiver stays
		// registered until onDestroy.
		it.addAction("add");
		it.addAction("reduce");
		it.addAction("remove");
		LocalBroadcastManager.getInstance(this).registerReceiver(br, it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			this.finish();
			break;
		case R.id.btnGo:
			Intent intentGo = new Intent(this, ShopNearbyActivity.class);
			startActivity(intentGo);
			break;
		case R.id.btnApply:

			if (cartList.size() == 0) {
				ToastUtil.showShort(mContext, "请选择正确的商品数量");
			} else {

				// Checkout needs at least one checked row; a non-empty cart with nothing checked
				// shows the same toast as an empty cart.
				boolean select = false;
				for (int i = 0; i < cartList.size(); i++) {
					if (cartList.get(i).getIsCheck()) {
						select = true;
					}
				}

				if(select){

					CartShopResponse cartShopResponse = new CartShopResponse();
					cartShopResponse.setPrice(allPrice);
					cartShopResponse.setQuantity(allcount);
					cartShopResponse.setShop(shopbean);
					// The whole list is passed, unchecked rows included; price and quantity carry
					// only the checked totals.
					cartShopResponse.setCarts(cartList);

					Intent intent = new Intent(mContext,
							GouWuCheApplyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("shoppingProduct", cartShopResponse);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}else{
					ToastUtil.showShort(mContext, "请选择正确的商品数量");
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		allPrice = 0d;
		// 取反状态 然后更新价格
		cartList.get(position)
				.setIsCheck(!cartList.get(position).getIsCheck());
		// Totals are rebuilt from every row rather than adjusted by the toggled row alone.
		calculte();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

		// Sets every row to the box's state and totals only when checking, e.g. rows at "2.50"×2
		// and "1.00"×3 give 8.00 and a count of 5; unchecking leaves both at zero.
		allPrice = 0d;
		allcount = 0;
		for (int i = 0; i < cartList.size(); i++) {
			cartList.get(i).setIsCheck(isChecked);
			if (isChecked) {
				// 累加价格
				allPrice += Double.parseDouble(cartList.get(i).getPrice())
						* cartList.get(i).getQuantity();
				allcount += cartList.get(i).getQuantity();
			}
		}
		adapter.notifyDataSetChanged();
		this.tvAllPrice.setText("合计：" + df.format(allPrice));
		this.btnApply.setText("结算(" + allcount + ")");
	}

	/**
	 * Recomputes both totals from scratch over checked rows; a price string that
	 * Double.parseDouble cannot read throws NumberFormatException here.
	 */
	private void calculte() {
		allcount = 0;
		allPrice = 0d;
		for (int i = 0; i < cartList.size(); i++) {
			if (cartList.get(i).getIsCheck()) {
				// 累加价格
				allPrice += Double.parseDouble(cartList.get(i).getPrice())
						* cartList.get(i).getQuantity();
				allcount += cartList.get(i).getQuantity();
			}
		}
		this.tvAllPrice.setText("合计：" + df.format(allPrice));
		this.btnApply.setText("结算(" + allcount + ")");
	}

	/**
	 * Receives task results on the thread that created it in onCreate: 4 update succeeded, 5
	 * update failed, 6 not logged in, 7 item deleted, 8 load error.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// On a successful add the stored quantity is committed, and a checked row moves
				// the totals by one unit, e.g. 10.00 plus a 3.00 item gives 13.00.
				if (isAddProduct) {
					// 更新内存
					cartList.get(myPostion).setQuantity(quantity);
					if (cartList.get(myPostion).getIsCheck()) {
					allPrice += Double.parseDouble(cartList.get(myPostion)
							.getPrice());
					tvAllPrice.setText("合计：" + df.format(allPrice));
					allcount = allcount + 1;
					btnApply.setText("结算(" + allcount.toString() + ")");
					}
					isAddProduct = false;
				} else {
					// Reduce path mirrors the add path, subtracting one unit price and one from
					// the count when the row is checked.
					if (!isremove) {
						cartList.get(myPostion).setQuantity(quantity);
						if (cartList.get(myPostion).getIsCheck()) {
						allPrice -= Double.parseDouble(cartList.get(myPostion)
								.getPrice());
						tvAllPrice.setText("合计：" + df.format(allPrice));
						allcount = allcount - 1;
						btnApply.setText("结算(" + allcount.toString() + ")");
						}
					} else {
						// Remove path unchecks the row and rebuilds the totals with calculte,
						// which overwrites the allPrice and allcount values set just before it.
						isremove = false;
						cartList.get(myPostion).setQuantity(quantity);
						cartList.get(myPostion).setIsCheck(false);
						allPrice = 0d;
						allcount = allcount - 1;
						calculte();
					}

				}

				adapter.notifyDataSetChanged();
				// dismiss sits in a try because it can throw when the dialog's window is already
				// gone.
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 5:
				// 更新失败
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only the quantity field is rolled back; cartList was never changed because a
				// quantity is committed only on success.
				if (isAddProduct) {
					// 回退内存数量
					quantity = quantity - 1;
				} else {
					quantity = quantity + 1;
				}
				break;

			case 6:
				// 未登录
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
				break;

			case 7:// 删除成功
				Bundle bundle = msg.getData();
				// getInt returns an int, so this removes by index; the totals are then rebuilt
				// without the removed row.
				cartList.remove(bundle.getInt("position"));
				adapter.notifyDataSetChanged();
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				calculte();

				break;

			case 8:// 加载异常

				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}

	/**
	 * 查询购物车商品列表
	 * 
	 */

	public class LoadCartListTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// Stays null if the call throws SystemException, which onPostExecute reports as a load
			// failure.
			JSONObject json = null;
			try {
				// 1.构造远程服务接口的HTTP调用参数
				List<PostParameter> paramList = new ArrayList<PostParameter>();

				// 用户凭证
				paramList.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(mContext)));

				// Limits the query to the shop passed in through the intent.
				paramList.add(new PostParameter("query.shopId", shopbean.getId()));

				// 请求接口，请求模块名、方法名、和参数列表
				BusinessHelper helper = new BusinessHelper();
				// 2.调用URL服务
				json = helper.call("cart/mine", paramList);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// status decides the branch; a status matching none of the three constants
					// leaves the screen unchanged.
					if (result.getInt("status") == Constants.SUCCESS) {
						// 加载成功
						List<CartsBean> temp = CartsBean.constractList(result
								.getJSONArray("carts"));

						cartList.clear();
						cartList.addAll(temp);
						// If this changes the box's state, onCheckedChanged checks every loaded
						// row and fills in the totals.
						cbAllCheck.setChecked(true);
						adapter.notifyDataSetChanged();
						llNoData.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);

					} else if (result.getInt("status") == Constants.FAIL) {

						llNoData.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						ToastUtil.showShort(mContext, result.getString("msg"));

					} else if (result.getInt("status") == Constants.RELOGIN) {
						// 未登录跳转到登录界面
						ToastUtil.showShort(mContext, result.getString("msg"));
						mContext.startActivity(new Intent(mContext,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HomeGouWuCheActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(HomeGouWuCheActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HomeGouWuCheActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Holds the add/reduce/remove actions that findView registers.
	 */
	private IntentFilter it = new IntentFilter();

	private BroadcastReceiver br = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// The extra key is read as "postion"; a missing extra gives row 0, and out-of-range
			// indices are ignored.
			int position = intent.getIntExtra("postion", 0);
			if (position < 0 || position >= cartList.size()) {
				return;
			}
			myPostion = position;
			// The proposed quantity is the current one plus or minus one, e.g. 3 becomes 4 on add.
			// For any other action, quantity and isAddProduct keep their previous values.
			if (intent.getAction().equals("add")) {
				quantity = cartList.get(myPostion).getQuantity();
				quantity = quantity + 1;
				isAddProduct = true;
			} else if (intent.getAction().equals("reduce")) {
				quantity = cartList.get(myPostion).getQuantity();
				quantity = quantity - 1;
				isAddProduct = false;
			}

			// The dialog is created once and reused for later updates.
			if (pd == null) {
				pd = ProgressDialog.createLoadingDialog(
						HomeGouWuCheActivity.this, "请稍后...");
			}
			pd.show();
			// 更新购物车商品数量
			new UpdateCartCountTsk(cartList.get(myPostion).getId(),
					quantity.toString(), mContext, myHandler).execute();

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in findView so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
	}

}
