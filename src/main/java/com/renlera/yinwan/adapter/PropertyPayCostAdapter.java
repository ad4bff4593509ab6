/*
 * Shows payment detail rows with a coloured type badge and lets the user select rows to pay,
 * keeping the running total in a TextView the caller owns. Selection lives in checkList, which the
 * constructor builds with one entry per payment. getView, setAllChecked and setAlltext all index
 * checkList by the same position as paymentlist. Every selection change ends in setAlltext, which
 * recomputes the totals and the id string that getIds and ischeck return, so those values reflect
 * only the most recent change.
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
import com.renlera.yinwan.bean.PaymentItemCheckBean;
import com.renlera.yinwan.internet.SwitchProperyCostType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PropertyPayCostAdapter extends BaseAdapter {

	private Context myContext;
	private List<PaymentDetailBean> paymentlist;
	/**
	 * Comma-joined ids of the selected payments, rebuilt by setAlltext.
	 */
	private String paymentIds = "";//ids
	/**
	 * Comma-joined distinct names of the selected payments.
	 */
	private String paymentDetails = "";
	private Double discount = 0.00;//折扣
	private Double subtotal = 0.00;//小计
	private Double price = 0.00;//price
	private TextView tvAllPrice;
	/**
	 * True when the last setAlltext found at least one selected row.
	 */
	private Boolean isCheck = false;
	DecimalFormat df = new DecimalFormat("#0.00");
	List<PaymentItemCheckBean> checkList = new ArrayList<PaymentItemCheckBean>();
	
	public PropertyPayCostAdapter(Context myContext,
			List<PaymentDetailBean> paymentlist,TextView tvAllPrice) {
		this.myContext = myContext;
		this.paymentlist = paymentlist;
		this.tvAllPrice = tvAllPrice;
		// checkList gets exactly one unchecked entry per payment present at construction;
		// paymentlist must not change size afterwards, or checkList.get(position) can go out of
		// range.
		checkList.clear();
		for(int i=0;i<paymentlist.size();i++){
			PaymentItemCheckBean pay = new PaymentItemCheckBean();
			pay.setId(i);
			pay.setIsCheck(false);
			pay.setPrice("");
			checkList.add(pay);
		}
		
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
			viewHolder.chPropertyItem = (CheckBox) convertView.findViewById(R.id.chPropertyItem);
			viewHolder.tvItemCategory = (TextView) convertView.findViewById(R.id.tvItemCategory);
			viewHolder.tvItemCount = (TextView) convertView.findViewById(R.id.tvItemCount);
			viewHolder.tvItemTime = (TextView) convertView.findViewById(R.id.tvItemTime);
			viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			viewHolder.tvItemAll = (TextView) convertView.findViewById(R.id.tvItemAll);
			viewHolder.rlItemCheck = (RelativeLayout) convertView.findViewById(R.id.rlItemCheck);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.tvItemAll.setText("小计：￥"+ paymentlist.get(position).getSubtotal());
        viewHolder.tvItemCategory.setText(paymentlist.get(position).getPaymentProject().getName());
        viewHolder.tvItemCount.setText(paymentlist.get(position).getUnitPrice()
        		+"*"+paymentlist.get(position).getQuantity()
        		+"-"+paymentlist.get(position).getDiscount());
        String start = paymentlist.get(position).getStartTime();
        String end = paymentlist.get(position).getEndTime();
        if(start != null && end != null){
        	viewHolder.tvItemTime.setVisibility(View.VISIBLE);
        	viewHolder.tvItemTime.setText(start.substring(0, 10)+"-"+end.substring(0, 10));
        }else{
        	viewHolder.tvItemTime.setVisibility(View.GONE);
        }
        // The four callbacks differ only in badge colour. Each shows the type text and makes the
        // checkbox unclickable, so selection changes only through the rlItemCheck click below.
        String type = paymentlist.get(position).getTimeType();
        final ViewHolder holder = viewHolder;
        new SwitchProperyCostType(type){
			@Override
			public void onShould() {
				holder.tvType.setText(type);
		        holder.tvType.setBackgroundColor(myContext.getResources().getColor(R.color.property_costtype_should));
		        holder.chPropertyItem.setClickable(false);
			}
			@Override
			public void onAdvance() {
				holder.tvType.setText(type);
		        holder.tvType.setBackgroundColor(myContext.getResources().getColor(R.color.property_costtype_advance));
		        holder.chPropertyItem.setClickable(false);
			}
			@Override
			public void onHas() {
				holder.tvType.setText(type);
		        holder.tvType.setBackgroundColor(myContext.getResources().getColor(R.color.property_costtype_has));
		        holder.chPropertyItem.setClickable(false);
			}
			@Override
			public void onOwe() {
				holder.tvType.setText(type);
				holder.tvType.setBackgroundColor(myContext.getResources().getColor(R.color.property_costtype_own));
		        holder.chPropertyItem.setClickable(false);
			}
        	
        };
        // A click toggles a range of rows. Unchecking row n clears it and every row above it
        // (0..n-1). Checking row n sets it and every row below it, except rows classed as has,
        // which keep their flag. With rows 0-3 and row 2 of the has type, checking row 1 selects
        // rows 1 and 3 only. Afterwards the totals are recomputed and the list is redrawn.
        viewHolder.rlItemCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if(checkList.get(position).getIsCheck()){
		        	checkList.get(position).setIsCheck(false);
		        	//设置以上的全部
		        	for(int i =0;i<position;i++){
		        		checkList.get(i).setIsCheck(false);
		        	}
		        	setAlltext();
		        }else{
		        	//当前全部true
		        	for(int i=position;i<checkList.size();i++){
		        		final int index= i;
		        		String type = paymentlist.get(i).getTimeType();
		        		new SwitchProperyCostType(type){
							@Override
							public void onShould() {
								checkList.get(index).setIsCheck(true);
							}
							@Override
							public void onAdvance() {
								checkList.get(index).setIsCheck(true);
							}
							@Override
							public void onHas() {
								
							}
							@Override
							public void onOwe() {
								checkList.get(index).setIsCheck(true);
							}
		        		};
		        	}
		        	setAlltext();
		        }
		        notifyDataSetChanged();
			}
		});
        // The checkbox state always comes from checkList, so a recycled row never shows another
        // row's check mark.
        viewHolder.chPropertyItem.setChecked(checkList.get(position).getIsCheck());
		return convertView;
	}

	/**
	 * Gives every row the isCheckAll flag first, then the has callback forces those rows back to
	 * false, so select-all never includes has rows. The totals are recomputed once, after the
	 * loop.
	 */
	public void setAllChecked(final Boolean isCheckAll) {
		for(int i=0;i<checkList.size();i++){
			checkList.get(i).setIsCheck(isCheckAll);
			String type = paymentlist.get(i).getTimeType();
			final int index = i;
    		new SwitchProperyCostType(type){
				@Override
				public void onShould() {
					checkList.get(index).setIsCheck(isCheckAll);
				}
				
				@Override
				public void onAdvance() {
					checkList.get(index).setIsCheck(isCheckAll);
				}
				
				@Override
				public void onHas() {
					checkList.get(index).setIsCheck(false);
				}
				
				@Override
				public void onOwe() {
					checkList.get(index).setIsCheck(isCheckAll);
				}
    		};
			notifyDataSetChanged();
		}
		setAlltext();
	}
	/**
	 * Rebuilds all totals from scratch over the checked rows. Discount, subtotal and amount are
	 * parsed with Double.parseDouble, so a non-numeric value throws NumberFormatException. Ids are
	 * appended with a trailing comma: ids 5 and 9 give "5,9,". A name is skipped when the joined
	 * name string already contains it as a substring. The caller's label shows the subtotal sum
	 * with two decimals: subtotals 12.5 and 30 give 合计：￥42.50.
	 */
	private void setAlltext(){
		paymentIds = "";
		paymentDetails = "";
		tvAllPrice.setText("合计：￥0.0");
		discount= 0.00;
		subtotal= 0.00;
		price= 0.00;
		isCheck = false;
		for(int i =0;i<checkList.size();i++){
			if(checkList.get(i).getIsCheck()){
				isCheck = true;
				discount = discount + Double.parseDouble(paymentlist.get(i).getDiscount());
			    subtotal = subtotal + Double.parseDouble(paymentlist.get(i).getSubtotal());
			    price = price + Double.parseDouble(paymentlist.get(i).getAmount());
			    paymentIds = paymentIds + paymentlist.get(i).getId() +",";
			    if(!paymentDetails.contains(paymentlist.get(i).getName())){
			    	paymentDetails = paymentDetails + paymentlist.get(i).getName() +",";
			    }
			}
		}
		tvAllPrice.setText("合计：￥"+df.format(subtotal));
	}
	
	/**
	 * Returns, in this order, the ids, the names, then the discount, subtotal and amount sums,
	 * each formatted as "#0.00".
	 */
	public String[] getIds(){
		String dis = df.format(discount);
		String total = df.format(subtotal);
		String Aprice =df.format(price);
		return new String[]{paymentIds,paymentDetails,dis,total,Aprice};
	}
	
	/**
	 * Valid only after setAlltext has run; before any selection change it is false.
	 */
	public Boolean ischeck(){
		return isCheck;
	}
	static class ViewHolder{
    	CheckBox chPropertyItem;//多选框
    	TextView tvItemCategory;//费用类别
    	TextView tvItemCount;//数量
    	TextView tvItemTime;//时间
    	TextView tvItemAll;//小计
    	TextView tvType;//类型
    	RelativeLayout rlItemCheck;//设置选中
    }
}
