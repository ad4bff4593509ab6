/*
 * Loads one order by the "orderId" intent extra and turns its items into one review row per
 * product or per SKU entry. Each row gets a star score and a text, and all rows are submitted
 * together. LoadOrderListTask fetches the order and, on success, calls fillData. fillData builds
 * mProductList, seeds addStar and addContent by row index, sizes the list and attaches the
 * adapter. The adapter reads and writes those maps by row position, and LoadProductCommentTask
 * posts every row's product id, text and score in list order, so map keys must stay aligned with
 * mProductList indexes.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ItemsBean;
import com.renlera.yinwan.bean.OrderBean;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.ProductItemBean;
import com.renlera.yinwan.bean.SKUBean;
import com.renlera.yinwan.bean.SkuPropertiesBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ReviewResultActivity extends UIBaseActivity implements
		View.OnClickListener {
	private TextView tvmoreleft;
	private LinearLayout llmoreback;
	private Button btnmoreright,btnSubmitReview;
	private ListView lvOrderList;
	/**
	 * Rows shown and submitted; a row's index here is its key in addStar and addContent. The list
	 * is replaced as a whole in fillData.
	 */
	List<ProductItemBean> mProductList = new ArrayList<ProductItemBean>();
	private MyOrderListAdapter myorderlistAdapter;
	/**
	 * Only message 0 does anything: it redraws the list after a star tap changed addStar.
	 */
	Handler mhandler;
	/**
	 * Row index to star score; fillData seeds every row with 5, star taps store 1 to 5, and
	 * getView draws 0 to 5.
	 */
	private HashMap<Integer, Integer> addStar = new HashMap<Integer, Integer>();
	/**
	 * Row index to review text; fillData seeds every row with "" and the row's TextWatcher
	 * overwrites it on each edit.
	 */
	private HashMap<Integer, String> addContent = new HashMap<Integer, String>();
	/**
	 * Stays null until the order loads successfully; the submit button checks it before sending.
	 */
	OrderBean orderResponseBean;
	List<ItemsBean> itemsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviewresult_list_layout);
		findview();
		// Without a network, only a toast is shown and orderResponseBean stays null, so a later
		// submit tap shows the data-error toast.
		if (NetUtil.checkNet(this)) {
			LoadOrderListTask mLoadOrderListTask = new LoadOrderListTask(
					SharedPrefUtil.getToken(ReviewResultActivity.this),
					getIntent().getStringExtra("orderId") );
			mLoadOrderListTask.execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					myorderlistAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * The adapter is created here but attached only in fillData, after the maps are seeded,
	 * because getView unboxes addStar.get(position) and needs an entry for every row.
	 */
	private void findview() {
		btnSubmitReview= (Button) findViewById(R.id.btnSubmitReview);
		tvmoreleft=(TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("我来评价");
		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);
		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);
		
		btnSubmitReview.setOnClickListener(this);
		lvOrderList = (ListView) findViewById(R.id.lvOrderList);
		myorderlistAdapter = new MyOrderListAdapter(this);
		
	}

	/**
	 * Flattens the order into rows. An item with no SKU entries gives one row from its product; an
	 * item with two SKU entries gives two rows. Example: properties
	 * [{"value":"Red"},{"value":"L"}] become " Red L" and then "( Red L)", leading space kept.
	 */
	@Override
	public void fillData() {
		super.fillData();
		// A fresh list on each call keeps a repeated load from adding rows twice; the maps below
		// are overwritten by index.
		mProductList = new ArrayList<ProductItemBean>();
	
			List<ItemsBean> itemsBeans = orderResponseBean.getItems();
			for (int i = 0; i < itemsBeans.size(); i++) {
				ItemsBean parentItem = itemsBeans.get(i);
				List<SkuPropertiesBean> propertiesBeans = parentItem
						.getSkuProperties();

				// Row built from the item's own product. The category is set only when the item
				// has one, so the adapter may show its no-category text.
				if (propertiesBeans == null || propertiesBeans.size() == 0) {
					ProductItemBean itemBean = new ProductItemBean();
					itemBean.setName(parentItem.getProduct().getName());
					itemBean.setPrice(parentItem.getProduct().getPrice());
					itemBean.setQuantity(parentItem.getQuantity());
					itemBean.setProductId(parentItem.getProduct().getId());
					if (parentItem.getProductCategory() != null)
						itemBean.setCategory(parentItem.getProductCategory().getName());
					itemBean.setIsPromotion(parentItem.getProduct().getIsPromotion());
					itemBean.setImage(parentItem.getProduct().getImg());
					mProductList.add(itemBean);
				} else {

					// Price and quantity come from the SKU entry; name, id, category, promotion
					// flag and image come from the SKU's product.
					for (int j = 0; j < propertiesBeans.size(); j++) {
						ProductItemBean itemBean = new ProductItemBean();
						SKUBean sku = propertiesBeans.get(j).getSku();
						String properties = sku.getProperties();
						JSONArray jsonArray = JSONArray.parseArray(properties);

						// An entry whose properties parse to null or an empty array ends this
						// inner loop, so it and every later entry of the same item get no row.
						if (jsonArray != null && jsonArray.size() != 0) {
							String handledProperty = "";
							for (int k = 0; k < jsonArray.size(); k++) {
								JSONObject jsonObject = (JSONObject) jsonArray
										.get(k);
								handledProperty += " "
										+ jsonObject.getString("value");
							}
							// Parentheses are added only when at least one value is non-blank;
							// otherwise the raw spaces are kept as the property.
							if (!handledProperty.trim().equals("")) {
								handledProperty = "("+handledProperty+")";
							}
							itemBean.setProperty(handledProperty);
						} else {
							break;
						}

						String price = String.valueOf(propertiesBeans.get(j)
								.getPrice());
						itemBean.setPrice(price);
						ProductBean skuProductBean = sku.getProduct();
						String productName = skuProductBean.getName();
						itemBean.setName(productName);
						String quantity = String.valueOf(propertiesBeans.get(j)
								.getQuantity());
						itemBean.setQuantity(quantity);
						String productId = skuProductBean.getId();
						itemBean.setProductId(productId);
						String category = skuProductBean.getProductCategory()
								.getName();
						itemBean.setCategory(category);
						boolean isPromotion=skuProductBean.getIsPromotion();
						itemBean.setIsPromotion(isPromotion);
						itemBean.setImage(skuProductBean.getImg());
						mProductList.add(itemBean);

					}
				}

			}
			
			// Defaults every row to a full score of 5 with empty text, keyed 0 to size-1, matching
			// the order rows are submitted in.
			for (int i = 0; i < mProductList.size(); i++) {
				addStar.put(i, 5);
				addContent.put(i, "");
			}
			// Runs before setAdapter because it calls the adapter's getView directly, and that
			// already needs the seeded maps.
			setListViewHeight();

			lvOrderList.setAdapter(myorderlistAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnSubmitReview:
			// Submitting requires a loaded order with a non-blank id; the id goes to the task,
			// while the rows are read from the shared list and maps.
			if(orderResponseBean!=null&&!StringUtil.isBlank(orderResponseBean.getId())){
				LoadProductCommentTask mLoadProductCommentTask=new LoadProductCommentTask(orderResponseBean.getId());
				mLoadProductCommentTask.execute();
			}else{
				Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();

			}

			break;
		default:

			break;
		}

	}

	private class MyOrderListAdapter extends BaseAdapter {
		private Context mContext;
		ProductItemBean projectItemBean;
		/**
		 * Row whose EditText was touched last. It stays -1 until a touch.
		 */
		private Integer contentIndex=-1;

		public MyOrderListAdapter(Context context) {
			mContext = context;

		}

		@Override
		public int getCount() {

			return mProductList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and their view lookups cached in a ViewHolder stored as the
			// view's tag; recycled rows reuse it.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.reviewresult_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.ivProductImg = (ImageView) convertView
						.findViewById(R.id.ivProductImg);
				viewHolder.tvProductName = (TextView) convertView
						.findViewById(R.id.tvProductName);

				viewHolder.ivisPromote = (ImageView) convertView
						.findViewById(R.id.ivisPromote);
				viewHolder.tvProductCategory = (TextView) convertView
						.findViewById(R.id.tvProductCategory);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				viewHolder.tvState = (TextView) convertView
						.findViewById(R.id.tvState);
				viewHolder.ivStar1 = (ImageView) convertView
						.findViewById(R.id.ivStar1);
				viewHolder.ivStar2 = (ImageView) convertView
						.findViewById(R.id.ivStar2);
				viewHolder.ivStar3 = (ImageView) convertView
						.findViewById(R.id.ivStar3);
				viewHolder.ivStar4 = (ImageView) convertView
						.findViewById(R.id.ivStar4);
				viewHolder.ivStar5 = (ImageView) convertView
						.findViewById(R.id.ivStar5);
				viewHolder.etContent = (EditText) convertView
						.findViewById(R.id.etContent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			// This field is overwritten on every getView call, so it describes only the row being
			// bound right now.
			projectItemBean = mProductList.get(position);
			viewHolder.tvProductName.setText(projectItemBean.getName());
			
			if(projectItemBean.isPromotion()){
				viewHolder.ivisPromote.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivisPromote.setVisibility(View.GONE);	
			}
			if(!StringUtil.isBlank(projectItemBean.getCategory())){
				viewHolder.tvProductCategory.setText(
						"类别：" + projectItemBean.getCategory());
			}else{
				viewHolder.tvProductCategory.setText("暂无分类");
			}
			viewHolder.tvPrice
					.setText("￥" + projectItemBean.getPrice());
			((CommonApplication) getApplicationContext())
			.getImgLoader().DisplayImage(
							projectItemBean.getImage(),
							viewHolder.ivProductImg);
			// Scores 0 to 2 show "差评", 3 shows "中评" and 4 to 5 show "好评"; the first n stars are
			// filled and the rest gray. A value outside 0 to 5 changes nothing, leaving whatever a
			// recycled row last showed.
			switch (addStar.get(position)) {
			case 0:
				viewHolder.tvState.setText("差评");
				viewHolder.ivStar1.setBackgroundResource(
						R.drawable.star_gray);
				viewHolder.ivStar2.setBackgroundResource(
						R.drawable.star_gray);
				viewHolder.ivStar3.setBackgroundResource(
						R.drawable.star_gray);
				viewHolder.ivStar4.setBackgroundResource(
						R.drawable.star_gray);
				viewHolder.ivStar5.setBackgroundResource(
						R.drawable.star_gray);
				break;

			case 1:
				viewHolder.tvState.setText("差评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar2.setBackgroundResource(
						R.drawable.star_gray);
				viewHolder.ivStar3.setBackgroundResource(
						R.drawable.star_gray);
				viewHolder.ivStar4.setBackgroundResource(
						R.drawable.star_gray);
				viewHolder.ivStar5.setBackgroundResource(
						R.drawable.star_gray);
				break;

			case 2:
				viewHolder.tvState.setText("差评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar2.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar3.setBackgroundResource(
						R.drawable.star_gray);
				viewHolder.ivStar4.setBackgroundResource(
						R.drawable.star_gray);
				viewHolder.ivStar5.setBackgroundResource(
						R.drawable.star_gray);
				break;

			case 3:
				viewHolder.tvState.setText("中评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar2.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar3.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar4.setBackgroundResource(
						R.drawable.star_gray);
				viewHolder.ivStar5.setBackgroundResource(
						R.drawable.star_gray);
				break;

			case 4:
				viewHolder.tvState.setText("好评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar2.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar3.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar4.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar5.setBackgroundResource(
						R.drawable.star_gray);
				break;

			case 5:
				viewHolder.tvState.setText("好评");
				viewHolder.ivStar1.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar2.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar3.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar4.setBackgroundResource(R.drawable.star);
				viewHolder.ivStar5.setBackgroundResource(R.drawable.star);
				break;

			default:
				break;
			}

			// Each star carries its row position as a tag and gets a new listener on every bind,
			// so a tap on a recycled row updates the row it shows now. Example: tapping the third
			// star of row 2 stores addStar[2]=3.
			viewHolder.ivStar1.setTag(position);
			viewHolder.ivStar1.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							int index = (Integer) arg0.getTag();
							addStar.put(index, 1);
							// The redraw goes through mhandler's message 0, which calls
							// notifyDataSetChanged so all rows rebind from addStar.
							mhandler.sendEmptyMessage(0);

						}
					});
			viewHolder.ivStar2.setTag(position);
			viewHolder.ivStar2.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							int index = (Integer) arg0.getTag();
							addStar.put(index, 2);
							mhandler.sendEmptyMessage(0);

						}
					});
			viewHolder.ivStar3.setTag(position);
			viewHolder.ivStar3.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							int index = (Integer) arg0.getTag();
							addStar.put(index, 3);
							mhandler.sendEmptyMessage(0);

						}
					});
			viewHolder.ivStar4.setTag(position);
			viewHolder.ivStar4.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							int index = (Integer) arg0.getTag();
							addStar.put(index, 4);
							mhandler.sendEmptyMessage(0);

						}
					});
			viewHolder.ivStar5.setTag(position);
			viewHolder.ivStar5.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							int index = (Integer) arg0.getTag();
							addStar.put(index, 5);
							mhandler.sendEmptyMessage(0);

						}
					});
			// The position tag is refreshed on each bind; the touch and text listeners below read
			// it when they fire, not when they are created.
			viewHolder.etContent.setTag(position);
			
			// remember which row's input was touched last
			viewHolder.etContent.setOnTouchListener(new View.OnTouchListener() {  
			                
			        public boolean onTouch(View v, MotionEvent event) {  
			                if(event.getAction()==MotionEvent.ACTION_UP)  
			                            contentIndex=(Integer) v.getTag();
			                // Returning false leaves the touch to the EditText itself, so focus
			                // and cursor handling still happen.
			                return false;  
			        }  
			});
			// Text is saved under the row position currently tagged on this EditText.
			final EditText etContent = viewHolder.etContent;
			viewHolder.etContent.addTextChangedListener(new TextWatcher() {  
                
		        public void onTextChanged(CharSequence arg0, int arg1, int arg2,  
		                        int arg3) {  
		                  
		        }  
		          
		        public void beforeTextChanged(CharSequence arg0, int arg1,  
		                        int arg2, int arg3) {  
		                  
		        }  
		          
		        public void afterTextChanged(Editable arg0) {  
		                   
		                // Stores the whole current text under the tagged row, replacing any
		                // earlier text for that row.
		                addContent.put((Integer) etContent.getTag(), arg0+"");  

		                  
		        }  
		});  

			return convertView;
		}

	}

	/**
	 * Holds one row's child views so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		ImageView ivProductImg, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5;
		TextView tvPrice, tvProductCategory, tvProductName, tvState;
		EditText etContent;
		ImageView ivisPromote;
	}

	/**
	 * Fetches the order for this screen via "shop-order/view" with the stored access token and the
	 * intent's order id.
	 */
	class LoadOrderListTask extends AsyncTask<String, Void, org.json.JSONObject> {
		private String accessToken, id;

		protected LoadOrderListTask(String accessToken, String id) {
			this.accessToken = accessToken;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected org.json.JSONObject doInBackground(String... params) {
			org.json.JSONObject result = null;
			try {
				List<PostParameter> parameterList = new ArrayList<PostParameter>();
				parameterList.add(new PostParameter("accessToken", accessToken));
				parameterList.add(new PostParameter("id", id));
				result = new BusinessHelper().call("shop-order/view",
						parameterList);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(org.json.JSONObject result) {

			super.onPostExecute(result);

			if (result != null) {
				try {
					// On success the "shopOrder" object is parsed into OrderBean and fillData
					// builds the rows. A FAIL status, or any other status, changes nothing on
					// screen.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						orderResponseBean = JSON.parseObject(result
								.getJSONObject("shopOrder").toString(),
								OrderBean.class);
						fillData();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ReviewResultActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(ReviewResultActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}

		}
	}
	/**
	 * Gives the list a fixed height equal to all its rows plus the dividers between them, so every
	 * row is laid out at once. Example: 3 rows of 120 px with 2 px dividers give 360 + 2*2 = 364.
	 * With no rows the formula gives minus one divider height.
	 */
	public void setListViewHeight() {
		if (myorderlistAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < myorderlistAdapter.getCount(); i++) {
				View listItem = myorderlistAdapter.getView(i, null, lvOrderList);
				// measure(0, 0) passes UNSPECIFIED specs of size 0, so each row reports its
				// natural height, not a height limited by the list.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lvOrderList.getLayoutParams();
			params.height = totalHeight
					+ (lvOrderList.getDividerHeight() * (myorderlistAdapter
							.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
			lvOrderList.setLayoutParams(params);

		}
	}
	
	
	/**
	 * Posts every row's review for the loaded order to "product-comment/save" and closes the
	 * screen on success.
	 */
	class LoadProductCommentTask extends
	AsyncTask<String, Void, org.json.JSONObject> {
		private String  orderId;
	
		protected LoadProductCommentTask(String orderId) {
			this.orderId = orderId;

		}

		@Override
		protected void onPreExecute() {
			// The loading dialog field is created on first use and reused on later submits.
			if (pd == null)
				pd = ProgressDialog.createLoadingDialog(
						ReviewResultActivity.this, "请稍后...");
			pd.show();
		}

		@Override
		protected org.json.JSONObject doInBackground(String... params) {
			org.json.JSONObject result = null;
			try {
				List<PostParameter> parameterList = new ArrayList<PostParameter>();
				parameterList.add(new PostParameter("accessToken", SharedPrefUtil.getToken(ReviewResultActivity.this)));
				parameterList.add(new PostParameter("orderId", orderId));
				// For each row in list order it appends one productIds, one contents and one
				// scores parameter, so the three repeated keys line up by position. Example: two
				// rows send productIds, contents, scores, productIds, contents, scores.
				for(int i=0;i<mProductList.size();i++){
					parameterList.add(new PostParameter("productIds", mProductList.get(i).getProductId()));
					// Text that StringUtil.isBlank rejects is sent as "", so each row always has
					// exactly one contents entry.
					if(!StringUtil.isBlank(addContent.get(i))){
						parameterList.add(new PostParameter("contents", addContent.get(i)));
					}else{
						parameterList.add(new PostParameter("contents", ""));
					}
					parameterList.add(new PostParameter("scores", addStar.get(i)));
				}
				result = new BusinessHelper().call("product-comment/save", parameterList);

			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(org.json.JSONObject result) {

			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on every path,
			// including a JSON error.
			if (pd != null)
				pd.dismiss();
			try {
				if (result != null) {
					// On success the screen sets Constants.REVIEWISFRESH, stores 10 under
					// "comment" in the application's cache and then finishes.
					if (result != null && result.getInt("status") == Constants.SUCCESS) {
						Toast.makeText(ReviewResultActivity.this, "评论成功",
								Toast.LENGTH_LONG).show();
						Constants.REVIEWISFRESH=true;
						//刷新评论
						((CommonApplication) getApplicationContext()).sethmCache("comment", 10);
						finish();
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						Toast.makeText(ReviewResultActivity.this, "评论失败",
								Toast.LENGTH_LONG).show();
				}
				} else {
					Toast.makeText(ReviewResultActivity.this, "评论失败",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ReviewResultActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ReviewResultActivity", "JSONException");
			}
		}
	}

}
