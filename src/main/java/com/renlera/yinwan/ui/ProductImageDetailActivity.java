/*
 * Shows one product passed in the intent as a serialized ProductBean: name, monthly sales, store
 * price, description, its image URL with "!middle.jpg" appended, and any member or promotion
 * price. onCreate reads the bean before findView, which fills every view from it. Both the back
 * row and the close icon finish the screen.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.util.StringUtil;

/**
 * 商品medium图片
 */
public class ProductImageDetailActivity extends UIBaseActivity {

	Context mContext;
	ProductBean tempBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.popup_detail_layout);

		// This must be set before findView runs, because every value shown there is read from this
		// bean.
		tempBean = (ProductBean) getIntent().getSerializableExtra("productBean");
		findView();
	}

	@Override
	public void findView() {
		super.findView();

		findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvProductName = (TextView) findViewById(R.id.tvProductName);
		ImageView ivProductImg = (ImageView) findViewById(R.id.ivProductImg);
		TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
		TextView tvPriceGrey = (TextView) findViewById(R.id.tvPriceGrey);
		TextView tvPriceRed = (TextView) findViewById(R.id.tvPriceRed);
		TextView tvContent = (TextView) findViewById(R.id.tvContent);
		TextView tvMonthSales = (TextView) findViewById(R.id.tvMonthSales);
		// With a blank name, the text view keeps whatever text the layout gives it.
		if (!StringUtil.isBlank(tempBean.getName())) {
			tvProductName.setText(tempBean.getName());
		}
		// The unit follows the count with no space; for example, sales 12 and unit "件" give "月售
		// 12件".
		tvMonthSales.setText("月售 " + tempBean.getMonthSales() + tempBean.getUnit());
		tvPrice.setText("店铺价：￥ " + tempBean.getPrice());

		tvContent.setText(StringUtil.isBlank(tempBean.getContent()) ? "暂无详情" : tempBean.getContent());

		Boolean isVipShop = tempBean.getShop().getVip();
		Boolean isPromotion = tempBean.getIsPromotion();
		if (isVipShop || isPromotion)// 有会员价或促销价时划掉店铺价
		{
			// OR-ing into the current paint flags adds strike-through and keeps the other flags as
			// they are.
			tvPrice.getPaint().setFlags(tvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		if (isVipShop && isPromotion) {// 同时满足
			// Both prices are parsed as doubles for comparison, so a string that is not numeric
			// makes parseDouble throw NumberFormatException.
			Double vipPriceDouble = Double.parseDouble(tempBean.getVipPrice());
			Double promotionPriceDouble = Double.parseDouble(tempBean.getPromotion().getPrice());
			String strVip = "会员价：￥ " + tempBean.getVipPrice();
			String strPromotion = "促销价：￥ " + tempBean.getPromotion().getPrice();
			// The lower price goes in red and the other in grey. For example, vip 8.5 and
			// promotion 9.0 put 会员价 in red. Equal prices fall to the else branch, so the promotion
			// price shows in red.
			if (vipPriceDouble < promotionPriceDouble) {
				tvPriceRed.setText(strVip);
				tvPriceGrey.setText(strPromotion);
			} else if (vipPriceDouble < promotionPriceDouble) {
				tvPriceRed.setText(strVip);
				tvPriceGrey.setText(strPromotion);
			} else {
				tvPriceRed.setText(strPromotion);
				tvPriceGrey.setText(strVip);
			}
		} else if (isVipShop && !isPromotion) {
			String strVip = "会员价：￥ " + tempBean.getVipPrice();
			tvPriceRed.setText(strVip);
			tvPriceGrey.setVisibility(View.GONE);
		} else if (!isVipShop && isPromotion) {

			String strPromotion = "促销价：￥ " + tempBean.getPromotion().getPrice();

			tvPriceRed.setText(strPromotion);
			tvPriceGrey.setVisibility(View.GONE);
		} else {
			// With neither special price, both extra lines are hidden and the store price is not
			// struck through.
			tvPriceRed.setVisibility(View.GONE);
			tvPriceGrey.setVisibility(View.GONE);
		}

		((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(tempBean.getImg() + "!middle.jpg", ivProductImg);
		findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
