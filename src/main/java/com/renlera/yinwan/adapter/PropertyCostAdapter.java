/*
 * Binds payment detail rows with the category name, the subtotal, a "unit price*quantity-discount"
 * line and an optional date range. The list passed to the constructor is held by reference and
 * read by position on each getView. Inflated child views are cached in a ViewHolder tag.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.PaymentDetailBean;

import java.util.List;

public class PropertyCostAdapter extends BaseAdapter {

	private Context myContext;
	private List<PaymentDetailBean> paymentlist;
	
	public PropertyCostAdapter(Context myContext,
			List<PaymentDetailBean> paymentlist) {
		this.myContext = myContext;
		this.paymentlist = paymentlist;
	}

	@Override
	public int getCount() {
		return paymentlist.size();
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
		ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(myContext).inflate(
					R.layout.property_item_layout, null);
		
			viewHolder.chPropertyItem = (CheckBox)convertView.findViewById(R.id.chPropertyItem);
			viewHolder.tvItemCategory = (TextView)convertView.findViewById(R.id.tvItemCategory);
			viewHolder.tvItemCount = (TextView)convertView.findViewById(R.id.tvItemCount);
			viewHolder.tvItemTime = (TextView)convertView.findViewById(R.id.tvItemTime);
			viewHolder.tvItemAll = (TextView)convertView.findViewById(R.id.tvItemAll);
			viewHolder.rlItemCheck = (RelativeLayout)convertView.findViewById(R.id.rlItemCheck);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The amounts are concatenated exactly as returned, with no formatting: unit price 12,
        // quantity 3 and discount 1 show as "12*3-1".
        viewHolder.tvItemAll.setText("小计：￥"+ paymentlist.get(position).getSubtotal());
        viewHolder.tvItemCategory.setText(paymentlist.get(position).getPaymentProject().getName());
        viewHolder.tvItemCount.setText(paymentlist.get(position).getUnitPrice()
        		+"*"+paymentlist.get(position).getQuantity()
        		+"-"+paymentlist.get(position).getDiscount());
        String start = paymentlist.get(position).getStartTime();
        String end = paymentlist.get(position).getEndTime();
        // The range shows only when both times are present; otherwise the view is GONE and takes
        // no space. Each string must have at least ten characters, because only the first ten are
        // kept and substring(0, 10) throws StringIndexOutOfBoundsException on a shorter one.
        if(start != null && end != null){
        	viewHolder.tvItemTime.setVisibility(View.VISIBLE);
        	viewHolder.tvItemTime.setText(start.substring(0, 10)+"-"+end.substring(0, 10));
        }else{
        	viewHolder.tvItemTime.setVisibility(View.GONE);
        }
        
       
        viewHolder.rlItemCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
        
		return convertView;
	}

	/**
	 * Child views of property_item_layout, looked up once per inflated row.
	 */
	static class ViewHolder{
    	CheckBox chPropertyItem;//多选框
    	TextView tvItemCategory;//费用类别
    	TextView tvItemCount;//数量
    	TextView tvItemTime;//时间
    	TextView tvItemAll;//小计
    	RelativeLayout rlItemCheck;//设置选中
    }
}
