/*
 * Lists the cart grouped by shop. Each row shows the shop name, item count and total, and embeds a
 * nested ListView of that shop's entries through ShoppingCartItemAdapter. Deleting leaves this
 * list alone; it sends a local "shoppingDelete" broadcast with the row position and shop name for
 * a receiver to handle. Paying builds a copy of the group that keeps only entries with quantity
 * above zero and passes it serialized to GouWuCheApplyActivity.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.GouWuCheApplyActivity;
import com.renlera.yinwan.bean.CartShopResponse;
import com.renlera.yinwan.bean.CartsBean;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Overwritten on every getView with the carts of the row being bound, so afterwards it only
	 * holds the last bound row's entries.
	 */
	List<CartsBean> productList;
	private List<CartShopResponse> cartResponsesList;

	public ShoppingCartAdapter(Context mContext, List<CartShopResponse> list) {
		this.mContext = mContext;
		this.cartResponsesList = list;
	}

	public int getCount() {
		return cartResponsesList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_cart_listitem_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.tvShoppingName = (TextView) convertView.findViewById(R.id.tvShoppingName);
			viewHolder.tvDeletProduct = (TextView) convertView.findViewById(R.id.tvDeletProduct);
			viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			viewHolder.tvTotalPice = (TextView) convertView.findViewById(R.id.tvTotalPice);
			viewHolder.btnToPay = (Button) convertView.findViewById(R.id.btnToPay);
			viewHolder.lvShoppingItem = (ListView) convertView.findViewById(R.id.lvShoppingItem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvShoppingName.setText(cartResponsesList.get(position).getShop().getName());
		viewHolder.tvCount.setText("共计" + cartResponsesList.get(position).getQuantity() + "件商品");
		viewHolder.tvTotalPice.setText("¥" + cartResponsesList.get(position).getPrice().toString());

		productList = cartResponsesList.get(position).getCarts();
		// A fresh item adapter is built on every bind and given the outer position. The nested
		// list's layout params are then replaced with those Utils.getListViewHeight computes from
		// that adapter.
		ShoppingCartItemAdapter adapte = new ShoppingCartItemAdapter(mContext, productList, position);
		viewHolder.lvShoppingItem.setAdapter(adapte);
		viewHolder.lvShoppingItem.setLayoutParams(Utils.getListViewHeight(adapte, viewHolder.lvShoppingItem));
		
		viewHolder.tvDeletProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps for which StringUtil.isFastDoubleClick returns true are ignored.
				if(!StringUtil.isFastDoubleClick()){
					Intent intentDelete = new Intent();
					intentDelete.setAction("shoppingDelete");
					intentDelete.putExtra("outPosition", position);
					intentDelete.putExtra("shopName", cartResponsesList.get(position).getShop().getName());
					// Only receivers registered with LocalBroadcastManager for "shoppingDelete"
					// get this intent; it does not leave the app.
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentDelete);
				}
			}
		});

		viewHolder.btnToPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringUtil.isFastDoubleClick()){
					Intent intent = new Intent(mContext, GouWuCheApplyActivity.class);
					Bundle bundle = new Bundle();
					CartShopResponse cartShopResponse = new CartShopResponse();
					List<CartsBean> list = new ArrayList<CartsBean>();
					List<CartsBean> cartslist = cartResponsesList.get(position).getCarts();
					// Only entries with quantity above zero go to checkout, e.g. quantities 2, 0
					// and 1 pass two entries.
					for (CartsBean cartsBean : cartslist) {
						if (cartsBean.getQuantity() > 0) {
							list.add(cartsBean);
						}
					}
					// Quantity and price are copied from the group as they are, not recomputed
					// from the filtered entries.
					cartShopResponse.setQuantity(cartResponsesList.get(position).getQuantity());
					cartShopResponse.setPrice(cartResponsesList.get(position).getPrice());
					cartShopResponse.setCarts(list);
					cartShopResponse.setShop(cartResponsesList.get(position).getShop());
					bundle.putSerializable("shoppingProduct", cartShopResponse);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the six child views of shopping_cart_listitem_layout so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView tvShoppingName;
		TextView tvDeletProduct;
		TextView tvCount;
		TextView tvTotalPice;
		Button btnToPay;
		ListView lvShoppingItem;
	}

}
