/*
 * Shows promotional products in a list. Each row gets the product name, a struck-through shop
 * price, the promotional price, monthly sales, a computed discount and a thumbnail loaded through
 * the application's image loader. updateData replaces the whole list, and getView reads it by
 * position, so each row view is inflated once and then reused through the ViewHolder tag.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.PromotionBean;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PromotionPrductAdaptr extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 before the first updateData call.
	 */
	private List<PromotionBean> productList = new ArrayList<>();
    private Context mContext;
    
    public PromotionPrductAdaptr(Context mContext) {
		this.mContext = mContext;
	}
    /**
     * Stores the caller's list reference, so later edits to that list appear only after another
     * notifyDataSetChanged; passing null makes getCount throw.
     */
    public void updateData(List<PromotionBean>list){
    	productList = list;
    	notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		return productList.size();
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
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and stored in the tag; reused rows skip both steps.
        if(convertView == null){
            viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.promotion_item, null);
		
			viewHolder.ivProductImg = (ImageView)convertView.findViewById(R.id.ivProductImg);
			viewHolder.tvProductName = (TextView)convertView.findViewById(R.id.tvProductName);
			viewHolder.tvShopPrice = (TextView)convertView.findViewById(R.id.tvShopPrice);
			viewHolder.tvCuPrice = (TextView)convertView.findViewById(R.id.tvCuPrice);
			viewHolder.tvProductNumber = (TextView)convertView.findViewById(R.id.tvProductNumber);
			viewHolder.tvZheKou = (TextView)convertView.findViewById(R.id.tvZheKou);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The strike-through set below is ORed into the paint flags, so repeating it on a recycled
        // row leaves the flags unchanged.
        viewHolder.tvProductName.setText(productList.get(position).getProduct().getName());
        viewHolder.tvShopPrice.setText("店铺价:￥"+StringUtil.getDoubleTwo(productList.get(position).getProduct().getPrice()));
        viewHolder.tvCuPrice.setText(" ￥"+StringUtil.getDoubleTwo(productList.get(position).getPrice()));
        viewHolder.tvProductNumber.setText("月销量 "+ productList.get(position).getProduct().getMonthSales() + " 笔");
        //设置中换线
        viewHolder.tvShopPrice.getPaint().setFlags(viewHolder.tvShopPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        //获取折扣
        DecimalFormat df=new DecimalFormat("#0.00");
        // The discount is the promotional price divided by the shop price, times ten, formatted
        // with two decimals and followed by 折: promotional 80 over shop 100 gives 0.8 × 10 =
        // "8.00折". A shop price of zero or below skips the division and shows 10折. Both prices are
        // parsed with Double.parseDouble, so a non-numeric price string throws
        // NumberFormatException here.
        if(Double.parseDouble(productList.get(position).getProduct().getPrice()) <= 0){
        	viewHolder.tvZheKou.setText("10折");
        }else{
        	viewHolder.tvZheKou.setText(df.format((Double.parseDouble(productList.get(position).getPrice())
                    /Double.parseDouble(productList.get(position).getProduct().getPrice())*10))+"折");
        }
        //设置图片
        ((CommonApplication) mContext.getApplicationContext()).getImgLoader()
        .DisplayImage(productList.get(position).getProduct().getImg()+ "!icon.jpg",
        		viewHolder.ivProductImg);
		// The image loader was handed the product image path with "!icon.jpg" appended; the cast
		// of the application context to CommonApplication throws ClassCastException if the app
		// uses another Application class.
		return convertView;
	}
     /**
      * Holds the six child views found at inflation, so rebinding avoids repeated findViewById
      * calls.
      */
     static class ViewHolder{
    	ImageView ivProductImg;//图片
    	TextView tvProductName;//商品名字
    	TextView tvShopPrice;//店铺价格
    	TextView tvCuPrice;//促销价格
    	TextView tvProductNumber;//月销量
    	TextView tvZheKou;//折扣
    }
     
}
