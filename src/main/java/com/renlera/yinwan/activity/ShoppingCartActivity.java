/*
 * Shows the user's shopping cart as a list of shop groups, each holding item rows, and keeps each
 * group's total price and quantity in step with changes made on the server. onResume starts
 * LoadShoppingCartTask, and the tasks report back to MyHandler with message codes 1 to 6. Local
 * broadcasts with the actions below carry the group index ("outPosition") and item index
 * ("position") into the receiver, which either edits the list at once or starts a task. The
 * receiver stores indices, the new count and the direction in fields that the handler reads only
 * when the reply arrives, so a second broadcast before that reply replaces them.
 */
package com.renlera.yinwan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.ShoppingCartAdapter;
import com.renlera.yinwan.bean.CartShopResponse;
import com.renlera.yinwan.bean.CartsBean;
import com.renlera.yinwan.task.LoadShoppingCartDeletTask;
import com.renlera.yinwan.task.LoadShoppingCartTask;
import com.renlera.yinwan.task.UpdateCartCountTsk;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CommonDialog;
import com.renlera.yinwan.view.ProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends UIBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private LinearLayout llmoreback;
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llNoData;
	private ListView lvShopList;
	private Button btnGo;

	public MyHandler handler;
	private Context mContext;
	private ShoppingCartAdapter adapter;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced, or the
	 * list view would keep showing the old list.
	 */
	private List<CartShopResponse> cartResponsesList = new ArrayList<CartShopResponse>();
	private IntentFilter itf = new IntentFilter();
	/**
	 * Defaults to 0 when the starting intent has no "shopId" extra.
	 */
	private Integer shopId;
	/**
	 * Index of the shop group chosen for deletion, set when the dialog opens and removed by
	 * handler case 3.
	 */
	private int deleteShopping;
	/**
	 * True for an increase and false for a decrease; the handler uses it to choose whether to add
	 * or subtract the unit price, and which way to undo a failed change.
	 */
	private boolean isAddPeoduct;
	/**
	 * The quantity sent to the server; failure cases 5 and 6 step it back by one.
	 */
	Integer updateCount;
	/**
	 * Rounds totals to two decimals, for example 15.833 becomes "15.83" and is parsed back to
	 * 15.83.
	 */
	DecimalFormat df = new DecimalFormat("#0.00");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_cart_layout);
		mContext = this;
		handler = new MyHandler();
		shopId = getIntent().getIntExtra("shopId", 0);
		findView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the cart is reloaded after visiting a shop
		// page.
		if (NetUtil.checkNet(this)) {
			new LoadShoppingCartTask(mContext, handler, shopId).execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}
	}
	
	@Override
	public void findView() {
		super.findView();
		llNoData = (LinearLayout) this.findViewById(R.id.llNoData);
		tvmoreleft = (TextView) this.findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("购物车");
		btnmoreright = (Button) this.findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) this.findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		btnGo = (Button) this.findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);
		
		lvShopList = (ListView) this.findViewById(R.id.lvShopList);
		lvShopList.setOnItemClickListener(this);
		adapter = new ShoppingCartAdapter(mContext,cartResponsesList);
		lvShopList.setAdapter(adapter);
		itf.addAction("shoppingDelete");
		itf.addAction("shoppingAdd");
		itf.addAction("shoppingRed");
		itf.addAction("deletesucess");
		itf.addAction("deletefail");
		// Registered once here because findView is called only from onCreate, and unregistered in
		// onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(br, itf);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnGo:
			Intent intentGo = new Intent(this,ShopNearbyActivity.class);
			startActivity(intentGo);
			break;

		default:
			break;
		}
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success: replaces the list contents with the serialized "shoppingList" from the
			// message bundle.
			case 1:
				progressbar.setVisibility(View.GONE);
				llNoData.setVisibility(View.GONE);
				cartResponsesList.clear();
				Bundle bundle = msg.getData();
				cartResponsesList
						.addAll((List<CartShopResponse>) bundle
								.getSerializable("shoppingList"));
				adapter.notifyDataSetChanged();
				break;
			// Empty or failed load: shows the no-data view and clears the list.
			case 2:
				llNoData.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);
				cartResponsesList.clear();
				adapter.notifyDataSetChanged();
				break;
			// Uses the index captured by the "shoppingDelete" broadcast, not the index at the time
			// of the reply.
			case 3:
				cartResponsesList.remove(deleteShopping);
				adapter.notifyDataSetChanged();
				break;
			case 4:

				// For example, a group total of 20.00 and a unit price of "5.50" give 25.50, and
				// the group quantity goes from 3 to 4.
				if(isAddPeoduct){
					cartResponsesList.get(outPosition).getCarts().get(itemPosition).setQuantity(updateCount);
					double itemprice = Double.parseDouble(cartResponsesList.get(outPosition).getCarts().get(itemPosition).getPrice());
					double tempTotalPrice = cartResponsesList.get(outPosition).getPrice()+itemprice;
					cartResponsesList.get(outPosition).setPrice(Double.parseDouble(df.format(tempTotalPrice)));
					int outquanty=cartResponsesList.get(outPosition).getQuantity()+1;
					cartResponsesList.get(outPosition).setQuantity(outquanty);
					adapter.notifyDataSetChanged();
				}else{
					cartResponsesList.get(outPosition).getCarts().get(itemPosition).setQuantity(updateCount);
					double itemprice = Double.parseDouble(cartResponsesList.get(outPosition).getCarts().get(itemPosition).getPrice());
					
					double tempTotalPrice = cartResponsesList.get(outPosition).getPrice()-itemprice;
					cartResponsesList.get(outPosition).setPrice(Double.parseDouble(df.format(tempTotalPrice)));
					// The quantity was just set to updateCount, so this is true when a quantity of
					// 1 was reduced to 0; that row is then removed.
					if(cartResponsesList.get(outPosition).getCarts().get(itemPosition).getQuantity()==0){
						cartResponsesList.get(outPosition).getCarts().remove(itemPosition);
					}
					int outquanty=cartResponsesList.get(outPosition).getQuantity()-1;
					cartResponsesList.get(outPosition).setQuantity(outquanty);
					adapter.notifyDataSetChanged();
				}
				// Any exception from dismiss is printed and ignored so that the switch still
				// reaches its break.
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The list was not changed before the request, so only updateCount is rolled back.
			case 5:
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(isAddPeoduct){
					updateCount =updateCount-1;
				}else{
					updateCount=updateCount+1;
				}
				break;
			// Same rollback as case 5, then opens the login screen.
			case 6:
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(isAddPeoduct){
					updateCount =updateCount-1;
				}else{
					updateCount=updateCount+1;
				}
				startActivity(new Intent(mContext, LoginActivity.class));
				break;
			}
		}
	}
	
	/**
	 * The button labelled 删除 (delete) is set as the negative button and starts the delete task for
	 * the whole shop; 取消 (cancel) only closes the dialog.
	 */
	public void deleteDialog(String ShopName,final String ShopId){
		CommonDialog.Builder backbuilder = new CommonDialog.Builder(ShoppingCartActivity.this);
		backbuilder.setTitle("删除");
		backbuilder.setMessage("要删除"+ShopName+"的商品吗？");
		backbuilder.setNegativeButton("删除",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						new LoadShoppingCartDeletTask(mContext, ShopId,
								handler).execute();
						dialog.dismiss();
					}
				});
		backbuilder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		backbuilder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Passes the shop id as a string, together with its name and the shop bean itself.
		Intent intent = new Intent(this, HomeGouWuCheActivity.class);
		intent.putExtra("ShopId", cartResponsesList.get(position).getShop()
				.getId() + "");
		intent.putExtra("ShopName", cartResponsesList.get(position).getShop()
				.getName());
		intent.putExtra("shopBean", cartResponsesList.get(position).getShop());
		startActivity(intent);
	
	}
	/**
	 * itemPosition and outPosition are written by the receiver and read later by handler case 4.
	 */
	int itemPosition;
	int outPosition;
	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Read for every action and defaults to 0 when the extra is missing.
			outPosition = intent.getIntExtra("outPosition", 0);
			if (intent.getAction().equals("deletesucess")) {
				itemPosition = intent.getIntExtra("position", 0);
				// Subtracts the unit price once, while the group quantity below drops by the
				// item's full quantity; for example, 5 minus an item quantity of 2 gives 3.
				double itemprice = Double.parseDouble(cartResponsesList.get(outPosition).getCarts().get(itemPosition).getPrice());
				double tempTotalPrice = cartResponsesList.get(outPosition).getPrice()-itemprice;
				cartResponsesList.get(outPosition).setPrice(Double.parseDouble(df.format(tempTotalPrice)));
				int outquantity=cartResponsesList.get(outPosition).getQuantity();
				int tempquantity=cartResponsesList.get(outPosition).getCarts().get(itemPosition).getQuantity();
				cartResponsesList.get(outPosition).setQuantity(outquantity-tempquantity);
				cartResponsesList.get(outPosition).getCarts().remove(itemPosition);
				// A group left with no items is removed so that no empty shop row stays in the
				// list.
				if(cartResponsesList.get(outPosition).getCarts().size()==0){
					cartResponsesList.remove(outPosition);
				}
				adapter.notifyDataSetChanged();
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("deletefail")) {
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Only stores the index and asks for confirmation; nothing changes until the
				// delete task replies.
				if (intent.getAction().equals("shoppingDelete")) {
					deleteShopping = outPosition;
					String shopName = intent.getStringExtra("shopName");
					deleteDialog(shopName,cartResponsesList.get(outPosition).getShop().getId().toString());
				} else if (intent.getAction().equals("shoppingAdd")) {
					itemPosition= intent.getIntExtra("position", 0);
					updateCount = cartResponsesList.get(outPosition).getCarts().get(itemPosition).getQuantity();
					updateCount=updateCount+1;
					// The loading dialog is created once and then reused by later add and reduce
					// requests.
					if (pd == null) {
						pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
					}
					// 显示进度条
					pd.show();
					isAddPeoduct=true;
					new UpdateCartCountTsk(cartResponsesList.get(outPosition).getCarts().get(itemPosition).getId(),updateCount.toString(),mContext,handler).execute();				
				} else if (intent.getAction().equals("shoppingRed")) {
					itemPosition= intent.getIntExtra("position", 0);
					updateCount =cartResponsesList.get(outPosition).getCarts().get(itemPosition).getQuantity();
					updateCount=updateCount-1;
					if (pd == null) {
						pd = ProgressDialog.createLoadingDialog(mContext, "请稍后...");
					}
					// 显示进度条
					pd.show();
					isAddPeoduct=false;
					new UpdateCartCountTsk(cartResponsesList.get(outPosition).getCarts().get(itemPosition).getId(),updateCount.toString(),mContext,handler).execute();
				}
				// Also runs after "shoppingDelete", "shoppingAdd" and "shoppingRed", so a group
				// that is already empty is removed here.
				if(cartResponsesList.get(outPosition).getCarts().size()==0){
					cartResponsesList.remove(outPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is ignored.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
		} catch (Exception e) {

		}
	}
}
