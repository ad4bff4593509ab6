/*
 * Backs a sectioned product list in which each section is a category from leftlist, each row is a
 * product from all, and sizeList holds the chosen quantity of each product in nested lists indexed
 * the same way as all, by section and then by position. getItemView binds a row, shows its price
 * and wires the add and reduce buttons. Each click passes the new count to setTotalPrice, which
 * stores it, prices every product through checkPrice and pushes the grand total and per-category
 * counts into ShopDetailFasterActivity's static fields before calling its update().
 */
package com.renlera.yinwan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.ProductCategorieBean;
import com.renlera.yinwan.ui.ShopDetailFasterActivity;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.ViewHolder;
import com.renlera.yinwan.view.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TestSectionedAdapter extends SectionedBaseAdapter {
	private List<ProductCategorieBean> leftlist;
	private List<List<ProductBean>> all;
	/**
	 * Indexed as sizeList.get(section).get(position), parallel to all, so both must have the same
	 * shape.
	 */
	private List<List<Integer>> sizeList;// 每种商品已选个数
	private Context mContext;
	/**
	 * Set to the last header bound by getSectionHeaderView and read back through getSection and
	 * getSectionName.
	 */
	private int section = 0;
	private String sectionName = "";
	private ProductBean productBean;
	private Activity mActivity;

	public TestSectionedAdapter() {

	}

	public TestSectionedAdapter(Context context, Activity mActivity, List<ProductCategorieBean> leftStr,
			List<List<ProductBean>> allProduct, List<List<Integer>> sizeList) {
		this.mContext = context;
		this.mActivity = mActivity;
		this.leftlist = leftStr;
		this.all = allProduct;
		this.sizeList = sizeList;
	}

	@Override
	public Object getItem(int section, int position) {
		// Negative indices give null; an index past the end still throws from List.get.
		if (section < 0 || position < 0) {
			return null;
		}
		return all.get(section).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// The id is the row position alone, so rows at the same position in different sections
		// share an id.
		return position;
	}

	@Override
	public int getSectionCount() {
		// The section count comes from leftlist, so all and sizeList need at least as many entries
		// or later get calls throw.
		return leftlist.size();
	}

	@Override
	public int getCountForSection(int section) {
		return all.get(section).size();
	}

	@Override
	public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Rows are recycled, so every view property and both click listeners below are set
			// again on each bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_detail_fast_item_in, null);
		}
		ImageView ivImg = ViewHolder.get(convertView, R.id.ivImg);
		TextView tvName = ViewHolder.get(convertView, R.id.tvName);
		TextView tvMonthSales = ViewHolder.get(convertView, R.id.tvMonthSales);
		TextView tvFinalPrice = ViewHolder.get(convertView, R.id.tvFinalPrice);
		TextView tvUnit = ViewHolder.get(convertView, R.id.tvUnit);
		final TextView tvPrice = ViewHolder.get(convertView, R.id.tvPrice);
		final TextView tvTypeNumber = ViewHolder.get(convertView, R.id.tvTypeNumber);
		final LinearLayout llNumReduce = ViewHolder.get(convertView, R.id.llNumReduce);
		final LinearLayout llNumAdd = ViewHolder.get(convertView, R.id.llNumAdd);
		productBean = all.get(section).get(position);
		((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(
				productBean.getImg() + "!icon.jpg", ivImg);
		tvName.setText(productBean.getName());
		tvMonthSales.setText("月售 " + productBean.getMonthSales());
		// 检查店铺是否会员店和商品的是否促销
		Boolean isVipShop = productBean.getShop().getVip();
		Boolean isPromotion = productBean.getIsPromotion();
		productBean.getPrice();
		String finalPrice;
		// A member shop shows the lower of the member and promotion prices, e.g. member "8.5"
		// against promotion "9" gives 8.5. If the two are equal, the promotion price is used.
		if (isVipShop) {// 会员店
			String tempVip = productBean.getVipPrice();
			if (isPromotion) {// 促销商品
				String tempPromotion = productBean.getPromotion().getPrice();
				if (Double.parseDouble(tempVip) < Double.parseDouble(tempPromotion)) {// 会员价
																						// <
																						// 促销价
					finalPrice = tempVip;
				} else {// 会员价 > 促销价
					finalPrice = tempPromotion;
				}
			} else {// 非促销商品
				finalPrice = tempVip;
			}
		} else {// 普通店
			if (isPromotion) {// 促销商品
				finalPrice = productBean.getPromotion().getPrice();
			} else {// 非促销商品
				finalPrice = productBean.getPrice();
			}
		}
		// The regular price is struck through whenever a member or promotion price may replace it.
		if (isVipShop == true || isPromotion == true) {// 会员或者促销，需显示原价
			tvPrice.setText("¥ " + productBean.getPrice());
			tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tvPrice.setVisibility(View.VISIBLE);
		} else {
			tvPrice.setVisibility(View.GONE);
		}
		tvFinalPrice.setText("¥ " + finalPrice);
		if (StringUtil.isBlank(productBean.getUnit() + "")) {
			tvUnit.setText("");
		} else {
			tvUnit.setText("/" + productBean.getUnit());
		}

		int tempSize = sizeList.get(section).get(position);
		// A zero count hides both the reduce button and the count label, so only the add button
		// shows.
		if (tempSize == 0) {
			llNumReduce.setVisibility(View.GONE);
			tvTypeNumber.setVisibility(View.GONE);
		} else {
			llNumReduce.setVisibility(View.VISIBLE);
			tvTypeNumber.setVisibility(View.VISIBLE);
			tvTypeNumber.setText(tempSize + "");
		}
		// The row position is read back from the tag on click, while section comes from the
		// captured final parameter.
		llNumReduce.setTag(position);
		llNumReduce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer index = (Integer) v.getTag();
				Integer hasSize = sizeList.get(section).get(index);
				// From a count of 1, the label shows 0, both views are hidden and 0 is stored.
				if (hasSize > 0) {
					tvTypeNumber.setText(hasSize - 1 + "");
				}
				if (hasSize - 1 == 0) {
					llNumReduce.setVisibility(View.GONE);
					tvTypeNumber.setVisibility(View.GONE);
				}
				setTotalPrice(section, index, hasSize - 1);
				// 设置总价
			}
		});
		llNumAdd.setTag(position);
		llNumAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Integer index = (Integer) v.getTag();
				Integer hasSize = sizeList.get(section).get(index);
				// A limit of 0 means the product has no promotion limit and can be added without
				// bound.
				int tempLimitNumber = 0;
				if (all.get(section).get(position).getIsPromotion()) {
					tempLimitNumber = all.get(section).get(position).getPromotion().getLimitNumber();
				}
				// With a limit of 3 and a count of 3, the next add would make 4, so a toast is
				// shown and the count stays 3.
				if (tempLimitNumber != 0 && hasSize + 1 > tempLimitNumber) {
					ToastUtil.showShort(mContext, "商品购买数量不能超过商品的限购数量");
					return;
				}
				if (tempLimitNumber == 0) {
					tvTypeNumber.setText((hasSize + 1) + "");
					llNumReduce.setVisibility(View.VISIBLE);
					tvTypeNumber.setVisibility(View.VISIBLE);
					setTotalPrice(section, index, hasSize + 1);
				} else {
					if (hasSize + 1 > tempLimitNumber) {
						ToastUtil.showShort(mContext, "商品购买数量不能超过商品的限购数量");
						return;
					} else {
						tvTypeNumber.setText((hasSize + 1) + "");
						llNumReduce.setVisibility(View.VISIBLE);
						tvTypeNumber.setVisibility(View.VISIBLE);
						setTotalPrice(section, index, hasSize + 1);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Stores intSum as the count at section and position, then recomputes all totals from
	 * sizeList. Both the add and reduce listeners call it after a click.
	 */
	protected void setTotalPrice(int section, int position, int intSum) {
		/*********************** 获取总价 *******************/
		List<Integer> tempSize = new ArrayList<Integer>();
		for (int i = 0; i < sizeList.get(section).size(); i++) {
			tempSize.add(sizeList.get(section).get(i));
		}
		tempSize.set(position, intSum);
		sizeList.set(section, tempSize);
		double totalPrice = 0;
		for (int i = 0; i < sizeList.size(); i++) {
			int temp = sizeList.get(i).size();
			for (int j = 0; j < temp; j++) {
				// Sums count times unit price over all products; counts of 2 at "3.5" and 1 at
				// "10" give 17.0.
				totalPrice += sizeList.get(i).get(j) * Double.parseDouble(checkPrice(all.get(i).get(j)));
			}
		}
		// Rounds to cents by scaling by 100, rounding and dividing as float, so 17.004 becomes
		// 1700 and shows as 17.0.
		ShopDetailFasterActivity.tvTotalPrice.setText("￥" + ((float) (Math.round(totalPrice * 100))) / 100);
		int outSize = sizeList.size();
		for (int i = 0; i < outSize; i++) {
			// Adds a single 0 only while categorySize is empty; the loop that follows writes each
			// category by index.
			if (ShopDetailFasterActivity.categorySize.isEmpty()) {
				ShopDetailFasterActivity.categorySize.add(0);
			}
		}
		for (int out = 0; out < outSize; out++) {

			int temp = 0;
			int inSize = sizeList.get(out).size();
			for (int in = 0; in < inSize; in++) {
				temp += sizeList.get(out).get(in);
			}
			ShopDetailFasterActivity.categorySize.set(out, temp);
		}
		// 更新左面得菜单数量
		ShopDetailFasterActivity.update();
		for (int i = 0; i < sizeList.size(); i++) {
			String str = "";
			for (int j = 0; j < sizeList.get(i).size(); j++) {
				str += sizeList.get(i).get(j) + ",";
			}
		}
	}

	/**
	 * Applies the same price rule as getItemView and returns the price as a string, which
	 * setTotalPrice parses with Double.parseDouble.
	 */
	private String checkPrice(ProductBean tempBean) {
		/* 检查店铺是否会员店和商品的是否促销 */
		Boolean isVipShop = tempBean.getShop().getVip();
		Boolean isPromotion = tempBean.getIsPromotion();
		tempBean.getPrice();
		String finalPrice;
		if (isVipShop) {// 会员店
			String tempVip = tempBean.getVipPrice();
			if (isPromotion) {// 促销商品
				String tempPromotion = tempBean.getPromotion().getPrice();
				if (Double.parseDouble(tempVip) < Double.parseDouble(tempPromotion)) {// 会员价
																						// <
																						// 促销价
					finalPrice = tempVip;
				} else {// 会员价 > 促销价
					finalPrice = tempPromotion;
				}
			} else {// 非促销商品
				finalPrice = tempVip;
			}
		} else {// 普通店
			if (isPromotion) {// 促销商品
				finalPrice = tempBean.getPromotion().getPrice();
			} else {// 非促销商品
				finalPrice = tempBean.getPrice();
			}
		}
		/* ---------------------- 检测商品结束 ----------------------------- */
		return finalPrice;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		// Inflates the header layout only when no recycled view is given; otherwise the given view
		// is cast to LinearLayout and reused.
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(R.layout.header_item, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		layout.setClickable(false);
		((TextView) layout.findViewById(R.id.textItem)).setText(leftlist.get(section).getName());
		this.section = section;
		this.sectionName = leftlist.get(section).getName();
		return layout;
	}

	public String getSectionName() {
		return sectionName;
	}

	public Integer getSection() {
		return section;
	}
}
