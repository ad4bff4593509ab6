/*
 * Shows one group-buy deal and lets the user act on it. onCreate starts LoadProductViewTask with
 * the "productId" extra; on success it parses the response's "groupon" object into groupon and
 * calls fillData. fillData fills the text and shop views, then starts LoadProductImgListTask,
 * which adds image URLs to productImgList and builds one pager page per image, or a single page
 * from the product's main image. onClick routes the title buttons, shop panel, review panel and
 * buy button to other screens, or to LoadAddCollectTask to add the product to favourites. The page
 * indicator and the image viewer both read productImgList, which is handed to the viewer through
 * the application cache.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.GrouponApplyActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.ProductGradeTabActivity;
import com.renlera.yinwan.activity.ProductImgActivity;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.helper.ProductListHelper;
import com.renlera.yinwan.helper.ShopHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuanGouItemActivity extends UIBaseActivity implements View.OnClickListener{
	private TextView tvTittle;//标题栏标题
	private Button btnLeft,btnRight;//标题栏按钮
	
	private ViewPager vpProductImg;;//商品详情图片滑动区域
	private TextView tvProductImgPage;//指示当前图片标号（比如：1/3）

	private TextView tvProductName;//商品名称
	private TextView tvTuangouPrice,tvTuanGouCount,tvEndTime,tvSelseNum,tvShopPrice;
	private LinearLayout llShopDetail,llProductGrade;//店铺信息,查看评价

	private TextView tvwuyename,tvshopname,tvGrouponContent;
	private ImageView ivshophead,ivvip;
	
	private Button btnQiangGou;
	
	/**
	 * Holds one inflated page per image; both pager adapters index it by position and report its
	 * size as the page count, so each fill method appends to it exactly once per image.
	 */
	final ArrayList<View> views = new ArrayList<View>();
	/**
	 * Image URLs for the pager, in page order; onPageSelected uses its size as the denominator,
	 * and a page tap puts the whole list in the application cache for ProductImgActivity.
	 */
	private List<String> productImgList = new ArrayList<String>();
	private View view;
	private Boolean isShowDetail = false;//是否显示详情
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuangou_item_layout);
		findView();
		// groupon stays null until this task succeeds; fillData reads it, and until then taps
		// other than back are ignored.
		new LoadProductViewTask(getIntent().getStringExtra("productId")).execute();
	}
	/**
	 * Written only in LoadProductViewTask.onPostExecute when the status is Constants.SUCCESS.
	 */
	GrouponBean groupon;
	@Override
	public void findView(){
		super.findView();
		tvTittle = (TextView) findViewById(R.id.tvTittle2);
		tvTittle.setText("商品名称");
		btnRight = (Button) findViewById(R.id.btnRight2);
		btnRight.setText("收藏");
		btnRight.setOnClickListener(this);
		
		btnLeft = (Button) findViewById(R.id.btnLeft2);
		btnLeft.setOnClickListener(this);

		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvTuangouPrice = (TextView) findViewById(R.id.tvTuangouPrice);
		tvTuanGouCount = (TextView) findViewById(R.id.tvTuanGouCount);
		llShopDetail = (LinearLayout) findViewById(R.id.llShopDetail);
		llShopDetail.setOnClickListener(this);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvSelseNum = (TextView) findViewById(R.id.tvSelseNum);
		tvShopPrice=(TextView) findViewById(R.id.tvShopPrice);
		tvwuyename=(TextView) findViewById(R.id.tvwuyename);
		tvshopname = (TextView) findViewById(R.id.tvshopname);
		ivshophead = (ImageView) findViewById(R.id.ivshophead);
		ivvip = (ImageView) findViewById(R.id.ivvip);
		
		llProductGrade = (LinearLayout) findViewById(R.id.llProductGrade);
		llProductGrade.setOnClickListener(this);
		
		
		tvGrouponContent=(TextView) findViewById(R.id.tvGrouponContent);
		vpProductImg = (ViewPager) findViewById(R.id.vpProductImg);
		tvProductImgPage = (TextView) findViewById(R.id.tvProductImgPage);
		vpProductImg.setOnPageChangeListener(new MyOnPageChangeListener());
		
		btnQiangGou=(Button) findViewById(R.id.btnQiangGou);
		btnQiangGou.setOnClickListener(this);;
		
		
	}

	@Override
	public void fillData(){
		super.fillData();
		// Callers must set groupon first. Only LoadProductViewTask calls this, after parsing a
		// status 1 response.
		tvTittle.setText(groupon.getProduct().getName()+"");
		tvProductName.setText(groupon.getProduct().getName()+"");
		tvTuangouPrice.setText("￥ "+StringUtil.getDoubleTwo(groupon.getPrice()+""));
		tvshopname.setText(groupon.getShop().getName());
		// Joins the stored location name and company name, so "A" and "B" show as "A  (B)".
		tvwuyename.setText(SharedPrefUtil.getLocationName(this)+"  ("+SharedPrefUtil.getCompanyName(this)+")");
		
		
		((CommonApplication)getApplicationContext()).getImgLoader().DisplayImage(groupon.getShop().getImg(), ivshophead);
		
		// equals(true) autoboxes true to Boolean.TRUE, so the VIP badge is shown only when the
		// shop's flag is true and hidden otherwise.
		if (groupon.getShop().getVip().equals(true)) {
			ivvip.setVisibility(View.VISIBLE);
		}
		else {
			ivvip.setVisibility(View.GONE);
		}
		
		tvTuanGouCount.setText(groupon.getMinimum()+"");
		tvEndTime.setText("结束时间： "+groupon.getEndTime());
		tvSelseNum.setText(groupon.getSales()+"");
		
		// A blank product price leaves tvShopPrice with whatever text the layout gave it.
		if(!StringUtil.isBlank(groupon.getProduct().getPrice())){
			tvShopPrice.setText("￥"+StringUtil.getDoubleTwo(groupon.getProduct().getPrice()));
		}
		tvGrouponContent.setText( groupon.getProduct().getContent()+"");
		// Image loading starts only here, because it needs the product id from the parsed groupon.
		new LoadProductImgListTask(groupon.getProduct().getId()).execute();
		
	}

	/**
	 * Fallback used when the image list request returns Constants.FAIL: the product's main image
	 * becomes the only page. The indicator is fixed at "1/1", and the URL is added to
	 * productImgList so the viewer and onPageSelected also see one image.
	 */
	private void fillDataNoImg(){
		
		tvProductImgPage.setText("1/1");
		productImgList.add(groupon.getProduct().getImg());
		LayoutInflater mLi = LayoutInflater.from(this);
		view = mLi.inflate(R.layout.product_img_item, null);
		for(int i = 0 ; i < 1 ; i ++){
			View view = mLi.inflate(R.layout.product_img_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
			((CommonApplication)getApplicationContext()).getImgLoader().DisplayImage(groupon.getProduct().getImg(), img);
			// The list must be in the application cache before ProductImgActivity starts; the
			// intent itself carries only the product name.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonApplication)getApplicationContext()).sethmCache("productImgList", productImgList);
					Intent intent = new Intent(TuanGouItemActivity.this, ProductImgActivity.class);
					intent.putExtra("productName", groupon.getProduct().getName());
					startActivity(intent);
				}
			});
			views.add(view);
		}
		// The pages are built in advance. instantiateItem attaches the prepared view for that
		// position and returns the view itself as the key, which is why isViewFromObject compares
		// by identity and destroyItem detaches the same view.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		vpProductImg.setAdapter(mPagerAdapter);
	}
	/**
	 * Builds the pager from URLs that LoadProductImgListTask has already appended to
	 * productImgList; for example, three URLs give three pages and an initial "1/3".
	 */
	private void fillDataImg(){
		LayoutInflater mLi = LayoutInflater.from(this);
		view = mLi.inflate(R.layout.product_img_item, null);
		for(int i = 0 ; i < productImgList.size() ; i ++){
			View view = mLi.inflate(R.layout.product_img_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.ivProductImg);
			((CommonApplication)getApplicationContext()).getImgLoader().DisplayImage(productImgList.get(i), img);
			// Same hand-off as in fillDataNoImg: any page tap opens the viewer with the full list,
			// not just the tapped image.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonApplication)getApplicationContext()).sethmCache("productImgList", productImgList);
					Intent intent = new Intent(TuanGouItemActivity.this, ProductImgActivity.class);
					intent.putExtra("productName", groupon.getProduct().getName());
					startActivity(intent);
				}
			});
			views.add(view);
		}
		tvProductImgPage.setText("1/" + productImgList.size());
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		vpProductImg.setAdapter(mPagerAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// Before groupon is loaded, only the back button responds, because every other branch
		// dereferences groupon.
		if (groupon == null && v.getId() != R.id.btnLeft2) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnLeft2:
			finish();
			break;
		case R.id.btnRight2:
			// Adding to favourites needs a login; without one, LoginActivity opens and no
			// favourite request is sent.
			if(SharedPrefUtil.checkLogin(this)){
				new LoadAddCollectTask(SharedPrefUtil.getToken(this), groupon.getProduct().getId()).execute();
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.llShopDetail:
			Intent intenthome1 =new Intent();
			intenthome1.setClass(TuanGouItemActivity.this, ShopDetailActivity.class);
			intenthome1.putExtra("shopId", ""+groupon.getShop().getId());
			intenthome1.putExtra("shopName", groupon.getShop().getName());
			intenthome1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// setFlags replaces all flags, including the SINGLE_TOP flag added on the line above,
			// so only FLAG_ACTIVITY_CLEAR_TOP is in effect at launch.
			intenthome1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intenthome1);
			break;
		case R.id.llProductGrade:
			Intent intent = new Intent(this, ProductGradeTabActivity.class);
			intent.putExtra("productId", groupon.getProduct().getId());
			startActivity(intent);
			break;
		case R.id.btnQiangGou:
			// Same login gate as the favourite button; the apply screen receives id, name, price
			// and image URL as extras.
			if(SharedPrefUtil.checkLogin(this)){
				Intent qianggouintent = new Intent(this, GrouponApplyActivity.class);
				qianggouintent.putExtra("grouponID",  groupon.getId());
				qianggouintent.putExtra("grouponName", groupon.getProduct().getName());
				qianggouintent.putExtra("grouponPrice",  groupon.getPrice());
				qianggouintent.putExtra("imgurl",  groupon.getProduct().getImg());
				// The deal's shop id is kept in preferences as a string rather than passed as an
				// intent extra.
				SharedPrefUtil.setgroupshopid(this, ""+groupon.getShop().getId());
				startActivity(qianggouintent);
			}else{
				Intent intent1 = new Intent(this, LoginActivity.class);
				startActivity(intent1);
			}
			
			break;
		default:
			break;
		}
	}

	//当前加载商品
	class LoadProductViewTask extends AsyncTask<String, Void, JSONObject> {
		String id; 
		/**
		 * The id is the "productId" extra from the launching intent, passed unchanged to
		 * ProductListHelper.TuanGouProductView.
		 */
		public LoadProductViewTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {}

		/**
		 * Runs off the UI thread; a SystemException is printed and null is returned, which
		 * onPostExecute reports with a failure toast.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = new ProductListHelper().TuanGouProductView(id);
			} catch (SystemException e) {
				e.printStackTrace();
			} 
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Only Constants.SUCCESS fills the screen. Any other status leaves groupon
					// null and shows no message, and a missing "status" or "groupon" key raises
					// JSONException, which shows the failure toast.
					if (result.getInt("status") == Constants.SUCCESS) {
						groupon = JSON.parseObject(result.getJSONObject("groupon").toString(), GrouponBean.class);
						fillData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TuanGouItemActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} 
			} else {
				Toast.makeText(TuanGouItemActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
		}

	}
	
	
	
	/**
	 * Loads the product's extra images and chooses between the multi-page and single-page pager;
	 * it runs once per fillData call.
	 */
	class LoadProductImgListTask extends AsyncTask<String, Void, JSONObject> {
		private String productId;
		protected LoadProductImgListTask(String productId) {
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = new ProductListHelper().productImg(productId);
			} catch (SystemException e1) {
				e1.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// On success, each ProductBean from "productImgs" contributes its img URL in
					// array order before the pages are built. A FAIL status takes the single-image
					// fallback instead.
					if (result.getInt("status") == Constants.SUCCESS) {
						List<ProductBean> temp = ProductBean.constractList(result.getJSONArray("productImgs"));
						for(ProductBean productBean : temp){
							productImgList.add(productBean.getImg());
						}
						fillDataImg();
						// The progress bar is hidden only in the two status branches; after
						// another status or an exception it stays visible.
						progressbar.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						fillDataNoImg();
						progressbar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TuanGouItemActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(TuanGouItemActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}
			} else {
				Toast.makeText(TuanGouItemActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
	
	//添加收藏
	class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String id;
		protected LoadAddCollectTask(String accessToken,String id) {
			this.accessToken = accessToken;
			this.id = id;
		}
		
		/**
		 * The loading dialog is created on first use and reused for later favourite requests from
		 * this screen.
		 */
		@Override
		protected void onPreExecute() {
			if(pd == null){
				pd = ProgressDialog.createLoadingDialog(TuanGouItemActivity.this, "请稍后...");
			}
			pd.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// Sends the token, product id and the stored location id to ShopHelper.addProduct;
				// a SystemException yields null.
				result = new ShopHelper().addProduct(accessToken, id, SharedPrefUtil.getLocationId(TuanGouItemActivity.this));
			} catch (SystemException e1) {
				e1.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on success,
			// failure and error alike.
			if(pd != null){
				pd.dismiss();
			}
			if (result != null) {
				try {
					if(result.getInt("status") == Constants.SUCCESS){
						Toast.makeText(TuanGouItemActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
					}else if (result.getInt("status") == Constants.FAIL) {
						// On FAIL, the server's "msg" text is shown as is.
						Toast.makeText(TuanGouItemActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TuanGouItemActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(TuanGouItemActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
		
	}
	
	
	
	
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
		@Override  
		public void onPageSelected(int index) {  
			// index is zero-based, so the first of three pages reads "1/3".
			tvProductImgPage.setText((index+1)+"/"+productImgList.size());
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static flag in Constants whenever this screen is destroyed.
		Constants.isCartProduct = false;
	}

}
