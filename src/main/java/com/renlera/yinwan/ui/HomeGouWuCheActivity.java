/*
 * Shows one shop's cart, reloading it from the server on every resume and keeping, per cart row, a
 * quantity string, unit price, purchase limit and selection flag in parallel lists indexed like
 * cartList. Row buttons and a quantity dialog change a quantity locally, then send it to the
 * server. After any change, handler message 0 recomputes the totals and the select-all state over
 * the checked rows. Checkout copies the checked rows into the application cache and opens the
 * apply screen. A second request shows or hides a card prompt.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.CartsBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.ProductListHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.widget.UpDateNumDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeGouWuCheActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {
	private CheckBox cbAllCheck;
	private Button btnGo;
	private LinearLayout llNoData, llmoreback, llIsCard;
	private Button btnLeft, btnRight, btnApply, btnCardApply;
	private ListView lvShopList;
	private MyListAdapter mylistAdapter;
	/**
	 * Index i in productNumbers, productPrice, limitNumbers and isCheckList describes
	 * cartList.get(i); LoadCartListTask rebuilds all of them together, in the same order.
	 */
	private List<CartsBean> cartList = new ArrayList<CartsBean>();
	private ArrayList<String> tempNums = new ArrayList<String>();
	/**
	 * Quantities as decimal strings; every total parses them with Integer.parseInt, so a
	 * non-numeric entry throws when totals are computed.
	 */
	private ArrayList<String> productNumbers = new ArrayList<String>();
	/**
	 * Per-row purchase cap; 0 means no cap, both in the add button and in the dialog check.
	 */
	private ArrayList<Integer> limitNumbers = new ArrayList<Integer>();
	private ArrayList<String> productPrice = new ArrayList<String>();
	private ArrayList<Boolean> isCheckList = new ArrayList<Boolean>();
	/**
	 * Set when the user unticks select-all, so getView forces row boxes off. Cleared once any row
	 * is ticked or another button is pressed.
	 */
	private Boolean isAllCancel = false;

	private TextView tvTittle, tvAllPrice, tvProductCar, tvProductNum;
	private View shoplistFooter;
	/**
	 * Sum of quantity × unit price; reset to 0 before each recomputation.
	 */
	private Double strAllPrice = 0.00;
	/**
	 * Set by onResume; the next successful load sees it and resets every selection flag to
	 * checked.
	 */
	private Boolean isOnResume = true;
	private int ApplyNum = 0;
	/**
	 * Rebuilt from scratch on each checkout tap and stored in the application cache.
	 */
	private List<CartsBean> checkCartList = new ArrayList<CartsBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouwuche_layout);
		// Message 0 is where the summary is recomputed. sendEmptyMessage queues it, so it runs
		// after the current click or task callback has updated the lists.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The select-all box ends ticked only if no flag is false; an empty cart also
					// leaves it ticked.
					Boolean noCheck = false;
					for (Boolean post : isCheckList) {
						if (!post) {
							cbAllCheck.setChecked(false);
							noCheck = true;
						}
					}
					if (!noCheck) {
						cbAllCheck.setChecked(true);
					}
					strAllPrice = 0.00;
					ApplyNum = 0;
					int productCar = 0;
					int productNum = 0;
					// Example: checked rows ("2", "3.5") and ("1", "10") give total 17.00, 2 rows,
					// 3 items.
					for (int i = 0; i < isCheckList.size(); i++) {
						if (isCheckList.get(i)) {
							productCar++;
							productNum += Integer.parseInt(productNumbers.get(i));
							strAllPrice += Integer.parseInt(productNumbers
									.get(i))
									* Double.parseDouble(productPrice.get(i));
							ApplyNum++;
						}
					}
					btnApply.setText("结算(" + ApplyNum + ")");
					// Locale.US keeps the decimal separator a dot regardless of device locale.
					tvAllPrice.setText(String.format(Locale.US, "%.2f", strAllPrice));
					tvProductCar.setText(productCar + "");
					tvProductNum.setText(productNum + "");
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views and a fresh adapter are rebound on each resume, before the tasks whose callbacks
		// use them are started.
		findView();
		isOnResume = true;
		progressbar.setVisibility(View.VISIBLE);
		// The shop id comes from the launching intent; the two requests run concurrently and may
		// finish in either order.
		new LoadCartListTask(SharedPrefUtil.getToken(HomeGouWuCheActivity.this),
				this.getIntent().getStringExtra("ShopId")).execute();
		new LoadCardViewTask().execute();
	}

	@Override
	public void findView() {
		super.findView();

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		btnLeft = (Button) findViewById(R.id.btnLeft2);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight2);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle2);
		tvTittle.setText(this.getIntent().getStringExtra("ShopName"));
		llNoData = (LinearLayout) findViewById(R.id.llNoData);

		btnGo = (Button) findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);

		lvShopList = (ListView) findViewById(R.id.xlvShopList);
		lvShopList.setOnItemClickListener(this);
		mylistAdapter = new MyListAdapter(this);
		lvShopList.setAdapter(mylistAdapter);
		tvAllPrice = (TextView) findViewById(R.id.tvAllPrice);
		tvProductCar = (TextView) findViewById(R.id.tvProductCar);
		tvProductNum = (TextView) findViewById(R.id.tvProductNum);

		tvAllPrice.setText("0.00");
		tvProductCar.setText("0");
		tvProductNum.setText("0");

		btnApply = (Button) findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);

		cbAllCheck = (CheckBox) findViewById(R.id.cbAllCheck);
		cbAllCheck.setOnCheckedChangeListener(this);
		// A tap on this box toggles it first, firing onCheckedChanged (which handles ticking),
		// then the click listener runs isCheck (which handles unticking). Programmatic setChecked
		// reaches only the change listener.
		cbAllCheck.setOnClickListener(this);
		llIsCard = (LinearLayout) findViewById(R.id.llIsCard);
		btnCardApply = (Button) findViewById(R.id.btnCardApply);
		btnCardApply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnGo:
			Intent intentGo = new Intent(HomeGouWuCheActivity.this,
					ShopNearbyActivity.class);
			startActivity(intentGo);
			break;
		case R.id.btnApply:
			isAllCancel = false;
			// With no row checked, the tap does nothing.
			boolean isBoolean = false;
			for (Boolean flag : isCheckList) {
				if (flag) {
					isBoolean = true;
					break;
				}
			}
			if (!isBoolean) {
				return;
			}
			Intent intent = new Intent(HomeGouWuCheActivity.this,
					GouWuCheApplyActivity.class);
			intent.putExtra("AllPrice", tvAllPrice.getText().toString());
			intent.putExtra("ShopId", this.getIntent()
					.getStringExtra("ShopId"));
			checkCartList.clear();
			// For each checked row, the edited quantity is written back into the shared bean, and
			// its product price is replaced with the row subtotal. For example, quantity 3 at 2.5
			// becomes "￥7.50".
			for (int i = 0; i < isCheckList.size(); i++) {
				if (isCheckList.get(i)) {
					CartsBean cartBean = cartList.get(i);
					double d = Integer.parseInt(productNumbers.get(i))
							* Double.parseDouble(productPrice.get(i));
					cartBean.setQuantity(productNumbers.get(i) + "");
					cartBean.getProduct().setPrice(
							"￥" + String.format("%.2f", d));
					checkCartList.add(cartBean);
				}
			}
			((CommonApplication) getApplicationContext()).sethmCache(
					"cartList", checkCartList);
			// The checked list is put into the application cache under "cartList" before the next
			// screen starts.
			startActivity(intent);
			break;
		case R.id.btnCardApply:
			Intent intentCard = new Intent(HomeGouWuCheActivity.this,
					HuiYuanActivity.class);
			startActivity(intentCard);
			break;
		case R.id.cbAllCheck:
			isCheck();
			break;
		case R.id.btnLeft2:
			isAllCancel = false;
			finish();
			break;
		case R.id.btnRight2:
			isAllCancel = false;
			Intent intentSearch = new Intent(HomeGouWuCheActivity.this,
					ProductShopSearchActivity.class);
			startActivity(intentSearch);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs after a tap has already toggled select-all. Unticked means clear every flag and force
	 * rows off; the ticked case was already handled by onCheckedChanged.
	 */
	private void isCheck() {
		if (!cbAllCheck.isChecked()) {
			isAllCancel = true;
			for (int i = 0; i < isCheckList.size(); i++) {
				isCheckList.set(i, false);
			}
			mylistAdapter.notifyDataSetChanged();
		} else {

			isAllCancel = false;
			return;
		}
	}

	/**
	 * The quantity and row index pass to the dialog through static Constants fields, and the
	 * confirm handler reads the entered quantity back from Constants.productNumber.
	 */
	public void showAlertDialog(String productNum, int index) {
		Constants.productNumber = productNum;
		Constants.index = index;
		UpDateNumDialog.Builder builder = new UpDateNumDialog.Builder(this);
		builder.setTitle("数量选择");
		// The positive slot carries the cancel label and only dismisses; the update happens in the
		// negative slot.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (StringUtil.isBlank(Constants.productNumber + "")) {
					Toast.makeText(HomeGouWuCheActivity.this, "请输入正确的数量",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {
					// An unparsable entry leaves num at 0, so it is rejected by the num <= 0 test
					// below, like "0" or "-2".
					int num = 0;
					try {
						num = Integer.parseInt(Constants.productNumber);
					} catch (NumberFormatException ee) {
						ee.printStackTrace();
					} catch (Exception e) {
					}
					if (num <= 0) {
						Toast.makeText(HomeGouWuCheActivity.this, "请输入正确的数量",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else if (limitNumbers.get(Constants.index) != 0
							&& num > limitNumbers.get(Constants.index)) {
						Toast.makeText(HomeGouWuCheActivity.this, "购买数量不能超过商品限购数量",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					} else {
						// The local quantity changes at once, but the row and totals are redrawn
						// only when the server call succeeds.
						productNumbers.set(Constants.index,
								Constants.productNumber);
						new LoadUpdateNumTask(cartList.get(Constants.index)
								.getId(), Constants.productNumber).execute();
						dialog.dismiss();
					}
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(HomeGouWuCheActivity.this,
				ProductActivity.class);
		intent.putExtra("productId", cartList.get(position).getProduct()
				.getId());
		intent.putExtra("cartId", cartList.get(position).getId());
		// The shared isCartProduct flag is set before product detail opens with the product and
		// cart ids.
		Constants.isCartProduct = true;
		startActivity(intent);
	}

	private Handler mhandler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 商品列表适配器
	 */
	private class MyListAdapter extends BaseAdapter {
		/**
		 * Holds the bean of the row currently being bound; it is valid only inside a getView call.
		 */
		CartsBean cartsBean;
		private Context mContext;

		/**
		 * 构造函数
		 * 
		 * @param context
		 *            信息
		 */
		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return cartList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean; callers use cartList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are inflated once and their children cached in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.cart_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.btnIsCheck = (CheckBox) convertView
						.findViewById(R.id.btnIsCheck);
				viewHolder.ivProductImg = (ImageView) convertView
						.findViewById(R.id.ivProductImg);
				viewHolder.tvProductName = (TextView) convertView
						.findViewById(R.id.tvProductName);
				viewHolder.tvNumberTwo = (TextView) convertView
						.findViewById(R.id.tvNumberTwo);
				viewHolder.ivNumReduce = (ImageView) convertView
						.findViewById(R.id.ivNumReduce);
				viewHolder.ivNumAdd = (ImageView) convertView
						.findViewById(R.id.ivNumAdd);
				viewHolder.tvProductPrice = (TextView) convertView
						.findViewById(R.id.tvProductPrice);
				viewHolder.tvIndexAllNumber = (TextView) convertView
						.findViewById(R.id.tvIndexAllNumber);
				viewHolder.tvIndexAllPrice = (TextView) convertView
						.findViewById(R.id.tvIndexAllPrice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			cartsBean = cartList.get(position);

			((CommonApplication) getApplicationContext()).getImgLoader()
					.DisplayImage(cartsBean.getProduct().getImg() + "!small.jpg",
							viewHolder.ivProductImg);
			viewHolder.tvProductName.setText(cartsBean.getProduct().getName());
			viewHolder.tvNumberTwo.setText(productNumbers.get(position));
			viewHolder.tvIndexAllNumber.setText("x" + productNumbers.get(position));
			viewHolder.tvProductPrice.setText("￥"
					+ StringUtil.getDoubleTwo(productPrice.get(position)));
			// Subtotal is quantity × unit price, e.g. "4" × "1.25" shows "￥5.00".
			viewHolder.tvIndexAllPrice.setText("￥"
					+ String.format(
							"%.2f",
							Integer.parseInt(productNumbers.get(position))
									* Double.parseDouble(productPrice
											.get(position))));
			// Each clickable view carries its current position in its tag, so listeners on
			// recycled rows act on the row now shown.
			viewHolder.tvNumberTwo.setTag(position);
			viewHolder.tvNumberTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int index = (Integer) v.getTag();
					showAlertDialog(productNumbers.get(index), index);
				}
			});

			viewHolder.ivNumReduce.setTag(position);
			viewHolder.ivNumReduce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					// Quantity only goes down while above 1, so this button never takes it below
					// 1.
					if (Integer.parseInt(productNumbers.get(position)) > 1) {
						productNumbers.set(
								i,
								(Integer.parseInt(productNumbers.get(i)) - 1)
										+ "");
						new LoadUpdateNumTask(cartList.get(position).getId(),
								productNumbers.get(i)).execute();

					}

				}
			});

			viewHolder.ivNumAdd.setTag(position);
			viewHolder.ivNumAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					// The cap is inclusive: with limit 3 and current 3, the next value 4 is
					// refused with a toast.
					int nowNumber = Integer.parseInt(productNumbers.get(i)) + 1;
					
					if(limitNumbers.get(i)==0)
					{
						productNumbers.set(i, nowNumber + "");
						new LoadUpdateNumTask(cartList.get(position).getId(),
								productNumbers.get(i)).execute();
					}
					else if (limitNumbers.get(i) >= nowNumber) {
						productNumbers.set(i, nowNumber + "");
						new LoadUpdateNumTask(cartList.get(position).getId(),
								productNumbers.get(i)).execute();

					} else {
						Toast.makeText(HomeGouWuCheActivity.this, "购买数量不能超过商品限购数量",
								Toast.LENGTH_SHORT).show();

					}
				}
			});

			viewHolder.btnIsCheck.setTag(position);
			// A recycled box still has the listener from its previous binding while these
			// setChecked calls run. When the state changes, that listener fires with the tag
			// already set to this position, writing the forced state into isCheckList and posting
			// message 0.
			viewHolder.btnIsCheck.setChecked(isCheckList.get(position));
			// A ticked select-all forces the row on; an explicit untick-all forces it off.
			// Otherwise the stored flag wins.
			if (cbAllCheck.isChecked()) {
				viewHolder.btnIsCheck.setChecked(true);
			} else if (isAllCancel) {
				viewHolder.btnIsCheck.setChecked(false);
			}
			viewHolder.btnIsCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							int index = (Integer) buttonView.getTag();
							// Ticking a row ends the untick-all state. Unticking a row unticks
							// select-all, which only clears the box, since onCheckedChanged
							// ignores false. Either way, totals are recomputed.
							if (isChecked) {
								isCheckList.set(index, true);
								isAllCancel = false;
								mhandler.sendEmptyMessage(0);
							} else {
								cbAllCheck.setChecked(false);
								isCheckList.set(index, false);
								mhandler.sendEmptyMessage(0);
							}
						}
					});
			return convertView;
		}
	}

	/**
	 * Cached child views of one cart row, stored as the row's tag.
	 */
	static class ViewHolder {
		CheckBox btnIsCheck;
		ImageView ivProductImg, ivNumReduce, ivNumAdd;
		TextView tvProductName, tvNumberTwo, tvProductPrice, tvIndexAllNumber,
				tvIndexAllPrice;
	}

	/**
	 * Acts only on ticking, user or programmatic, such as after a load or from message 0: every
	 * flag becomes true and the list redraws.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		System.out.println("btnAllCheck.setOnChecked" + cbAllCheck.isChecked());
		if (isChecked) {
			for (int i = 0; i < isCheckList.size(); i++) {
				isCheckList.set(i, true);
			}
			mylistAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends one cart row's new quantity. The local list already holds it, and a failure keeps that
	 * value while showing the server message.
	 */
	class LoadUpdateNumTask extends AsyncTask<String, Void, JSONObject> {
		private String id;
		private String quantity;

		protected LoadUpdateNumTask(String id, String quantity) {
			this.id = id;
			this.quantity = quantity;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// A SystemException leaves the result null, which onPostExecute reports with a
			// load-failure toast.
			JSONObject result = null;
			try {
				result = new ProductListHelper().cartUpdateNum(
						SharedPrefUtil.getToken(HomeGouWuCheActivity.this), id,
						quantity);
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
					if (result.getInt("status") == Constants.SUCCESS) {
						mylistAdapter.notifyDataSetChanged();
						mhandler.sendEmptyMessage(0);
					} else if (result.getInt("status") == Constants.FAIL) {
						Toast.makeText(HomeGouWuCheActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HomeGouWuCheActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HomeGouWuCheActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the cart for the stored token and shop id, then rebuilds every parallel list from
	 * the returned carts array.
	 */
	class LoadCartListTask extends AsyncTask<String, Void, JSONObject> {
		private String accessToken;
		private String shopId;

		protected LoadCartListTask(String accessToken, String shopId) {
			this.accessToken = accessToken;
			this.shopId = shopId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = new ProductListHelper().cartList(accessToken, shopId);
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
					if (result.getInt("status") == Constants.SUCCESS) {
						List<CartsBean> temp = CartsBean
								.constractList(result.getJSONArray("carts"));
						cartList.clear();
						cartList.addAll(temp);
						productNumbers.clear();
						for (CartsBean cartsBean : cartList) {
							productNumbers.add(cartsBean.getQuantity());
						}
						tempNums.clear();
						for (CartsBean cartsBean : cartList) {
							tempNums.add(cartsBean.getQuantity());
						}
						productPrice.clear();
						for (CartsBean cartsBean : cartList) {
							productPrice.add(cartsBean.getPrice());
						}
						limitNumbers.clear();
						for (CartsBean cartsBean : cartList) {
							// Limits are parsed with Integer.parseInt; a non-numeric value throws
							// NumberFormatException, which neither catch below handles.
							limitNumbers.add(Integer.parseInt(cartsBean.getLimitNumber()));
						}
						// After a resume, every row starts checked; the flags are rebuilt only
						// while this flag is set.
						if (isOnResume) {
							isCheckList.clear();
							for (CartsBean bean : cartList) {
								isCheckList.add(true);
							}
						}
						isOnResume = false;
						mylistAdapter.notifyDataSetChanged();
						strAllPrice = 0.00;
						ApplyNum = 0;
						// This total covers every row regardless of selection; message 0, posted
						// below, replaces it with the checked-row total.
						for (int i = 0; i < cartList.size(); i++) {
							strAllPrice += Double.parseDouble(productNumbers
									.get(i))
									* Double.parseDouble(productPrice.get(i));
							if (isCheckList.get(i)) {
								ApplyNum++;
							}
						}
						tvAllPrice.setText(String.format(Locale.US, "%.2f", strAllPrice));
						// Ticking select-all here runs onCheckedChanged, marking all rows checked.
						cbAllCheck.setChecked(true);
						llNoData.setVisibility(View.GONE);
						progressbar.setVisibility(View.GONE);
						btnApply.setText("结算(" + ApplyNum + ")");
						mhandler.sendEmptyMessage(0);
					} else if (result.getInt("status") == Constants.FAIL) {
						llNoData.setVisibility(View.VISIBLE);
						progressbar.setVisibility(View.GONE);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HomeGouWuCheActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(HomeGouWuCheActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HomeGouWuCheActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Asks the "card/mine" endpoint with the stored token. SUCCESS hides the card prompt, FAIL
	 * shows it, and any other status leaves it unchanged.
	 */
	class LoadCardViewTask extends AsyncTask<String, Void, JSONObject> {
		public LoadCardViewTask() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken",
						SharedPrefUtil.getToken(HomeGouWuCheActivity.this)));
				result = new BusinessHelper().call("card/mine", parameters);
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
					if (result.getInt("status") == Constants.SUCCESS) {
						llIsCard.setVisibility(View.GONE);
					} else if (result.getInt("status") == Constants.FAIL) {
						llIsCard.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HomeGouWuCheActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
					Log.i("ProductListActivity", "JSONException");
				}
			} else {
				Toast.makeText(HomeGouWuCheActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}
}
