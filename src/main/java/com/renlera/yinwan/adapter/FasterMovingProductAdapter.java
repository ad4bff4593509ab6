/*
 * Binds the fast-purchase product list. Each row shows image, name, monthly sales, a promotion
 * badge, prices, unit, a selection counter with add and subtract buttons, and an expandable nested
 * SKU list. Price follows one precedence throughout: the promotion price first, then the VIP-shop
 * price, then the regular price. checkPrice and checkType apply that same order for the broadcasts
 * and the SKU adapter. The buttons never change counts themselves; they send local broadcasts
 * carrying the row position and price. Expanded SKU state is kept in expandedSku, so it survives
 * row recycling and notifyDataSetChanged.
 */
package com.renlera.yinwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.SKUBean;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.CommonApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品的快速采购的listview的adapter
 */
public class FasterMovingProductAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductBean> productList;
	/**
	 * Records which products have their SKU list expanded, keyed by the product object. A missing
	 * entry counts as collapsed.
	 */
	private Map<ProductBean, Boolean> expandedSku = new HashMap<ProductBean, Boolean>();
	
	
	public FasterMovingProductAdapter(Context con,List<ProductBean> list){
		this.mContext = con;
		this.productList = list;
	}
	
	//获得总数
	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values; row data is always read straight from
		// productList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VHolder vHolder;
		// Views are looked up once, when the row is inflated, and cached in the tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			vHolder = new VHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_detail_fast_item_in, null);
			vHolder.ivFmPromotion = (ImageView)convertView.findViewById(R.id.ivFmPromotion); //促销图标
			vHolder.ivImg = (ImageView)convertView.findViewById(R.id.ivImg);  //商品图片
			vHolder.ivShowSku = (ImageView)convertView.findViewById(R.id.ivShowSku);   //显示sku的图标
			vHolder.tvName = (TextView)convertView.findViewById(R.id.tvName); // 名字
			vHolder.tvMonthSales = (TextView)convertView.findViewById(R.id.tvMonthSales); //月销
			vHolder.tvFinalPrice = (TextView)convertView.findViewById(R.id.tvFinalPrice); //最后的价格
			vHolder.tvUnit = (TextView)convertView.findViewById(R.id.tvUnit); //单位
			vHolder.tvPrice = (TextView)convertView.findViewById(R.id.tvPrice); //原价
			vHolder.shop_faseter_skulist = (ListView)convertView.findViewById(R.id.shop_faseter_skulist); //sku的listview
			vHolder.llNumReduce = (LinearLayout)convertView.findViewById(R.id.llNumReduce); //减少按钮
			vHolder.tvTypeNumber = (TextView)convertView.findViewById(R.id.tvTypeNumber); //数量
			vHolder.llNumAdd = (LinearLayout)convertView.findViewById(R.id.llNumAdd); //添加
			vHolder.llNoSku = (LinearLayout)convertView.findViewById(R.id.llNoSku); //无sku的时候的底
			convertView.setTag(vHolder);
		} else {
			vHolder = (VHolder) convertView.getTag();
		}
		
		//设置商品图片
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(productList.get(position).getImg() + "!icon.jpg", vHolder.ivImg);
		//设置商品名称
		vHolder.tvName.setText(productList.get(position).getName());
		//设置月销量
		vHolder.tvMonthSales.setText("月售 "+productList.get(position).getMonthSales());
		//判断是否有商品促销
		if (productList.get(position).getIsPromotion()) {
			vHolder.ivFmPromotion.setVisibility(View.VISIBLE);
		} else {
			vHolder.ivFmPromotion.setVisibility(View.GONE);
		}
		//根据需求判断是显示什么价格
		Boolean isVipShop = productList.get(position).getShop().getVip(); //是否是会员店
		Boolean isPromotion = productList.get(position).getIsPromotion(); //该商品是否促销
		productList.get(position).getPrice(); //原价
		String finalPrice;//最终价格
		// Example: a promoted product in a VIP shop shows the promotion price as its final price,
		// because promotion is checked before VIP status.
		if (isPromotion) {//判断该商品是否促销
			finalPrice = productList.get(position).getPromotion().getPrice();//该商品促销的最终支付价
		} else {//该商品没有促销
			if (isVipShop) {//判断是否是会员店
				finalPrice = productList.get(position).getVipPrice();//显示会员店价格
			} else {//判断该商品不是会员店商品
				finalPrice = productList.get(position).getPrice();//显示最终支付价（原价）
			}
		}
		//判断是会员店商品或者促销商品
		if (isVipShop||isPromotion) {//是会员店商品或者促销商品才显示原价
			vHolder.tvPrice.setText("¥ "+productList.get(position).getPrice());	
			vHolder.tvPrice.setPaintFlags(vHolder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线
			vHolder.tvPrice.setVisibility(View.VISIBLE);
		}else {//不是会员店商品不显示原价
			vHolder.tvPrice.setVisibility(View.GONE);
		}
		//显示最终支付价
		vHolder.tvFinalPrice.setText("¥ "+finalPrice);
		//显示商品单位
		if(StringUtil.isBlank(productList.get(position).getUnit()+"")){
			vHolder.tvUnit.setText("");
		}else{
			vHolder.tvUnit.setText("/"+productList.get(position).getUnit());
		}
		// A selection count of zero hides both the minus button and the counter, so only the plus
		// button shows.
		int tempSize = productList.get(position).getSelectionNum();
		if(tempSize == 0){
			vHolder.llNumReduce.setVisibility(View.GONE);
			vHolder.tvTypeNumber.setVisibility(View.GONE);
		}else{
			vHolder.llNumReduce.setVisibility(View.VISIBLE);
			vHolder.tvTypeNumber.setVisibility(View.VISIBLE);
			vHolder.tvTypeNumber.setText(tempSize+"");
		}
		
		//增加按钮
		vHolder.llNumAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A limit of 0 means no purchase limit. Otherwise, with a limit of 3 and 3 already
				// selected, the tap shows a toast instead of broadcasting.
				if (productList.get(position).getIsPromotion() && productList.get(position).getPromotion().getLimitNumber()!=0 && productList.get(position).getPromotion().getLimitNumber() <= productList.get(position).getSelectionNum()) {
					ToastUtil.showShort(mContext, "超出限购数量");
				}else {
					Intent it = new Intent();
					it.setAction("productAdd");
					it.putExtra("myPosition", position);
					it.putExtra("type", checkType(productList.get(position).getShop().getVip(), productList.get(position).getIsPromotion() , position));
					it.putExtra("productPrice", checkPrice(productList.get(position).getShop().getVip(), productList.get(position).getIsPromotion(), position));
					// The counter shows getSelectionNum, which this adapter never changes; the tap
					// only broadcasts the position, price label and price.
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
					}
			}
		});
		//减少按钮
		vHolder.llNumReduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Subtract sends no type label, only the position and the price chosen by
				// checkPrice.
				Intent it = new Intent();
				it.setAction("productSubtract");
				it.putExtra("myPosition", position);
				it.putExtra("productPrice", checkPrice(productList.get(position).getShop().getVip(), productList.get(position).getIsPromotion(), position));
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
			}
		});
		//判断是否有或者隐藏sku对象或者布局
		if(productList.get(position).getSkus() == null){ //若没有sku内容的时候：显示无sku的底，隐藏sku图标
			vHolder.llNoSku.setVisibility(View.VISIBLE);
			vHolder.ivShowSku.setVisibility(View.GONE);
		}else{ //若有sku内容的时候，
			vHolder.llNoSku.setVisibility(View.GONE);
			vHolder.ivShowSku.setVisibility(View.VISIBLE);
		}
		// Products without SKUs get an empty list, so the nested adapter below is always built
		// from a non-null list.
		List<SKUBean> skuList = new ArrayList<SKUBean>();
		if(productList.get(position).getSkus()!=null){
			skuList = productList.get(position).getSkus();
		}
		// Visibility is reapplied from expandedSku on every bind, because a recycled row may still
		// show the previous product's expanded state.
		vHolder.shop_faseter_skulist.setVisibility(Boolean.TRUE.equals(expandedSku.get(productList.get(position))) ? View.VISIBLE : View.GONE);
		//判断ListView是显示还是隐藏 来设置图标的显示（展开还是缩进）
		if (vHolder.shop_faseter_skulist.getVisibility()==View.GONE) {
			vHolder.ivShowSku.setBackgroundResource(R.drawable.fast_sku_down);
		}else {
			vHolder.ivShowSku.setBackgroundResource(R.drawable.fast_sku_up);
		}
		//给sku的list 绑定adapter
		final ProductSkuAdapter adapter = new ProductSkuAdapter(mContext, skuList,position,checkType(productList.get(position).getShop().getVip(), productList.get(position).getIsPromotion() , position));
		vHolder.shop_faseter_skulist.setAdapter(adapter);
		// The nested ListView's height is set from its adapter's content so that all SKU rows fit
		// inside the outer row.
		vHolder.shop_faseter_skulist.setLayoutParams(Utils.getListViewHeight(adapter, vHolder.shop_faseter_skulist));
		final View view = vHolder.shop_faseter_skulist;
		vHolder.ivShowSku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(view.getVisibility()==View.VISIBLE){
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.VISIBLE);
				}
				// The new state is stored before notifyDataSetChanged so that the rebind restores
				// it and picks the up or down arrow icon.
				expandedSku.put(productList.get(position), view.getVisibility()==View.VISIBLE);
				
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Returns the price label with the same precedence as the final price: the promotion label,
	 * then the member label, then the shop label.
	 */
	private String checkType(Boolean isVip,Boolean isPromotion,int position){
		String type;
		if (isPromotion) {
			type = "促销价";
		}else {
			if (isVip) {
				type = "会员价";
			}else {
				type = "店铺价";
			}
		}
		return type;
	};

	/**
	 * Repeats the final-price precedence from getView, so the broadcast price matches what the row
	 * displays.
	 */
	private String checkPrice(Boolean isVip,Boolean isPromotion,int position){
		String price;
		if (isPromotion) {
			price = productList.get(position).getPromotion().getPrice();
		}else {
			if (isVip) {
				price = productList.get(position).getVipPrice();
			}else {
				price = productList.get(position).getPrice();
			}
		}
		return price;
	};
	
	/**
	 * Caches one inflated row's views and is stored as that row's tag.
	 */
	class VHolder {
		ImageView ivFmPromotion;
		ImageView ivImg;
		ImageView ivShowSku;
		TextView tvName;
		TextView tvMonthSales;
		TextView tvFinalPrice;
		TextView tvUnit;
		TextView tvPrice;
		ListView shop_faseter_skulist;
		LinearLayout llNumReduce;
		TextView tvTypeNumber;
		LinearLayout llNumAdd;
		LinearLayout llNoSku;
	}
}
