/*
 * Lists the SKUs of one product. Each row shows a name built from the SKU's JSON property values,
 * the price, and a selected count. The reduce control and the count are shown only when something
 * is selected. Tapping add or reduce sends a local broadcast ("skuAdd" or "skuReduce") carrying
 * the owning product's index and the SKU's index. The adapter never changes selectionNum itself,
 * so the display changes only after a receiver updates the beans and the list is redrawn.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.PropertiesBean;
import com.renlera.yinwan.bean.SKUBean;

import java.util.List;

public class ProductSkuAdapter extends BaseAdapter {
	private Context mContext;
	private List<SKUBean> skuList;
	/**
	 * Index of the owning product, sent back in both broadcasts as "myPosition".
	 */
	private int productPosition;
	/**
	 * Forwarded only in the "skuAdd" broadcast.
	 */
	String type = "";

	public ProductSkuAdapter(Context context, List<SKUBean> list,
			int productPosition, String type) {
		this.mContext = context;
		this.skuList = list;
		this.productPosition = productPosition;
		this.type = type;
	}

	@Override
	public int getCount() {
		return skuList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.product_sku_item_layout, null);
			viewHolder.tvSkuName = (TextView) convertView
					.findViewById(R.id.tvSkuName);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);

			viewHolder.tvSkuNumber = (TextView) convertView
					.findViewById(R.id.tvSkuNumber);
			viewHolder.llSkuNumAdd = (LinearLayout) convertView
					.findViewById(R.id.llSkuNumAdd);
			viewHolder.llSkuNumReduce = (LinearLayout) convertView
					.findViewById(R.id.llSkuNumReduce);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Properties is JSON array text. Each element's value is appended with no separator, so
		// values "Red" and "XL" give the name "RedXL".
		List<PropertiesBean> propertieList = JSON.parseArray(
				skuList.get(position).getProperties(), PropertiesBean.class);
		String name = "";
		for (PropertiesBean p : propertieList) {
			name = name + p.getValue();
		}
		viewHolder.tvSkuName.setText(name);
		// A count of 0 or less hides the reduce control and the number with GONE, so they take no
		// space.
		if (skuList.get(position).getSelectionNum() > 0) {
			viewHolder.llSkuNumReduce.setVisibility(View.VISIBLE);
			viewHolder.tvSkuNumber.setVisibility(View.VISIBLE);
		} else {
			viewHolder.llSkuNumReduce.setVisibility(View.GONE);
			viewHolder.tvSkuNumber.setVisibility(View.GONE);
		}
		// The int is turned into a string first, because setText(int) would look it up as a string
		// resource id.
		viewHolder.tvSkuNumber.setText("" + skuList.get(position).getSelectionNum());
		viewHolder.tvPrice.setText("" +  skuList.get(position).getPrice());
		viewHolder.llSkuNumAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The name is rebuilt at tap time the same way as for display, and is sent as
				// "skuName".
				List<PropertiesBean> propertieList = JSON.parseArray(
						skuList.get(position).getProperties(),
						PropertiesBean.class);
				String name = "";
				for (PropertiesBean p : propertieList) {
					name = name + p.getValue();
				}
				Intent intent = new Intent();
				intent.setAction("skuAdd");
				intent.putExtra("myPosition", productPosition);
				intent.putExtra("skuPosition", position);
				intent.putExtra("type", type);
				intent.putExtra("skuName", name);
				intent.putExtra("productPrice", "" + skuList.get(position).getPrice());
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		});

		// Unlike the add broadcast, this one carries no type or skuName, only the two indexes and
		// the price.
		viewHolder.llSkuNumReduce.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction("skuReduce");
				intent.putExtra("myPosition", productPosition);
				intent.putExtra("skuPosition", position);
				intent.putExtra("productPrice", "" + skuList.get(position).getPrice());
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvSkuName;
		TextView tvPrice;
		TextView tvSkuNumber;
		LinearLayout llSkuNumAdd;
		LinearLayout llSkuNumReduce;

	}

}
