/*
 * Shows two grids of categories, products and services, first from the local database and then
 * refreshed from the server. findView fills OneList and TwoList from the database, after which
 * onCreate starts two LoadFenLeiListTask runs, parentId 2 for products and 1 for services, both
 * sending the stored category version. Each successful reply replaces the matching list and
 * database table, saves the returned version and refreshes both adapters, which read the list
 * fields directly. Tapping a category opens ShopNearbyActivity with the name, id and type of the
 * row at that position in the database.
 */
package com.renlera.yinwan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.ProductShopSearchActivity;
import com.renlera.yinwan.activity.ShopNearbyActivity;
import com.renlera.yinwan.bean.CategorieBean;
import com.renlera.yinwan.helper.FenLeiHelper;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.DataBaseAdapter;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.GrapeGridview;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页分类页面
 * 
 */
public class HomeFenLeiActivity extends UIBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tvmoreleft;
	private Button btnmoreright;
	private LinearLayout llmoreback;

	private GrapeGridview gvFenLeiOne;
	private GrapeGridview gvFenLeiTwo;

	private DataBaseAdapter dataBaseAdapter;

	/**
	 * Displayed product categories; the adapter reads this field on every call, so reassigning it
	 * and then calling notifyDataSetChanged is how new data reaches the grid.
	 */
	private List<CategorieBean> OneList = new ArrayList<CategorieBean>();
	private List<String> OneIdList = new ArrayList<String>();
	private MyListOneAdapter mylistOneAdapter;

	/**
	 * Service categories, handled the same way as OneList.
	 */
	private List<CategorieBean> TwoList = new ArrayList<CategorieBean>();
	private List<String> TwoIdList = new ArrayList<String>();
	private MyListTwoAdapter mylistTwoAdapter;
	private ScrollView scrollView;

	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_fenlei_layout);

		findView();

		// The version is read when each task is built, so both requests carry the same stored
		// value even though a reply later saves a new one.
		new LoadFenLeiListTask(2, 2,
				SharedPrefUtil.getcategoryversion(HomeFenLeiActivity.this))
				.execute();
		new LoadFenLeiListTask(2, 1,
				SharedPrefUtil.getcategoryversion(HomeFenLeiActivity.this))
				.execute();
	}

	@Override
	public void findView() {
		super.findView();
		tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
		tvmoreleft.setText("分类");

		btnmoreright = (Button) findViewById(R.id.btnmoreright);
		btnmoreright.setVisibility(View.GONE);

		llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
		llmoreback.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		gvFenLeiOne = (GrapeGridview) findViewById(R.id.gvFenLeiOne);
		gvFenLeiOne.setOnItemClickListener(this);
		mylistOneAdapter = new MyListOneAdapter(this);
		gvFenLeiOne.setAdapter(mylistOneAdapter);

		gvFenLeiTwo = (GrapeGridview) findViewById(R.id.gvFenLeiTwo);
		gvFenLeiTwo.setOnItemClickListener(this);
		mylistTwoAdapter = new MyListTwoAdapter(this);
		gvFenLeiTwo.setAdapter(mylistTwoAdapter);

		scrollView.smoothScrollTo(0, 0);

		dataBaseAdapter = ((CommonApplication) getApplicationContext())
				.getDbAdapter();

		// 加载数据库缓存
		if (!SharedPrefUtil.isFistLoadFenLei(HomeFenLeiActivity.this))
			progressbar.setVisibility(View.GONE);

		// Unless this is the very first load, the progress bar was just hidden because cached data
		// exists; these rows replace the empty lists before any reply arrives, so the grids show
		// the last saved categories at once.
		OneList = dataBaseAdapter.findAllProduct();
		TwoList = dataBaseAdapter.findAllService();

		mylistOneAdapter.notifyDataSetChanged();
		mylistTwoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llmoreback:
			finish();
			break;
		case R.id.btnmoreright:
			Intent intentSearch = new Intent(this,
					ProductShopSearchActivity.class);
			startActivity(intentSearch);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid's id selects the category type: the second grid holds services, the first
		// products.
		switch (parent.getId()) {
		case R.id.gvFenLeiTwo:
			intentAction(position, "Service");
			break;
		case R.id.gvFenLeiOne:
			intentAction(position, "Product");
			break;

		default:
			break;
		}
	}

	/**
	 * The position indexes the database query results, not OneList or TwoList, so it relies on
	 * each table holding its rows in the order shown; onPostExecute rebuilds each table from the
	 * same list the grid displays. The extras carry the category name, id, the type string and
	 * FromCategory set to true.
	 */
	private void intentAction(int position, String Type) {
		Intent intent2shop = new Intent(HomeFenLeiActivity.this,
				ShopNearbyActivity.class);
		if (Type.equals("Product")) {
			intent2shop
					.putExtra("categoryName", dataBaseAdapter.findAllProduct()
							.get(position).getName());
			intent2shop.putExtra("categoryId", dataBaseAdapter
					.findAllProduct().get(position).getId());
		} else {
			intent2shop.putExtra("categoryName", dataBaseAdapter
					.findAllService().get(position).getName());
			intent2shop.putExtra("categoryId", dataBaseAdapter
					.findAllService().get(position).getId());
		}

		intent2shop.putExtra("categoryType", Type);
		intent2shop.putExtra("FromCategory", true);
		startActivity(intent2shop);
	}

	/**
	 * Fetches one category level under one parent through FenLeiHelper on a background thread and
	 * applies the reply on the main thread.
	 */
	class LoadFenLeiListTask extends AsyncTask<String, Void, JSONObject> {

		private int level;
		private int parentId;
		private String version;

		protected LoadFenLeiListTask(int level, int parentId, String version) {
			this.level = level;
			this.parentId = parentId;
			this.version = version;
		}

		protected void onPreExecute() {
		}

		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			// A SystemException is caught here and leaves the result null, which onPostExecute
			// reports as a load failure.
			try {
				result = new FenLeiHelper().list(level, parentId, version);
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
					// Only a success status changes anything; other statuses leave lists, tables
					// and version untouched and show no message.
					if (result.getInt("status") == Constants.SUCCESS) {
						List<CategorieBean> temp = CategorieBean
								.constractList(result
										.getJSONArray("categories"));
						SharedPrefUtil.setcategoryversion(
								HomeFenLeiActivity.this,
								result.getString("version"));
						// parentId 1 feeds the service list and table, 2 the product list and
						// table; the table is cleared before inserting so it holds exactly the
						// reply's categories in the reply's order.
						switch (parentId) {
						case 1:
							TwoList = temp;
							dataBaseAdapter.clearServiceTab();
							for (CategorieBean category : TwoList) {
								TwoIdList.add(category.getId() + "");
								dataBaseAdapter.insertService(category);
							}
							break;
						case 2:
							OneList = temp;
							dataBaseAdapter.clearProductTab();
							for (CategorieBean category : OneList) {
								OneIdList.add(category.getId() + "");
								dataBaseAdapter.insertProduct(category);
							}
							break;
						default:
							break;
						}
						// Both adapters are refreshed whichever list changed, then the first-load
						// flag is set so later visits hide the progress bar at once.
						mylistOneAdapter.notifyDataSetChanged();
						mylistTwoAdapter.notifyDataSetChanged();
						SharedPrefUtil.setFistLoadFenLei(HomeFenLeiActivity.this);
						progressbar.setVisibility(View.GONE);

					} else {
						result.getInt("status");
					}

				} catch (JSONException e) {
					// JSON errors such as a missing key, and a SystemException from the calls in
					// this block, end with the same failure toast, and the progress bar is left as
					// it was.
					e.printStackTrace();
					Toast.makeText(HomeFenLeiActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "JSONException");
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(HomeFenLeiActivity.this, "数据加载失败",
							Toast.LENGTH_LONG).show();
					Log.i("ProductListActivity", "SystemException");
				}

			} else {
				Toast.makeText(HomeFenLeiActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				Log.i("ProductListActivity", "result==null");
			}
		}
	}

	private class MyListOneAdapter extends BaseAdapter {
		CategorieBean categorieBean;
		private Context mContext;

		public MyListOneAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return OneList.size();
		}

		public Object getItem(int arg0) {
			// getItem returns the position, not the bean; code that needs the category goes
			// through OneList or, as intentAction does, the database.
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderOne viewHolder = null;
			// A new row is inflated and tagged with its holder, a recycled row gets its holder
			// back from the tag, and in both cases only the name text is reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fenlei_item, null);
				viewHolder = new ViewHolderOne();
				viewHolder.tvname = (TextView) convertView
						.findViewById(R.id.tvName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderOne) convertView.getTag();
			}

			categorieBean = OneList.get(position);
			viewHolder.tvname.setText(categorieBean.getName());
			return convertView;
		}
	}

	static class ViewHolderOne {
		TextView tvname;
	}

	private class MyListTwoAdapter extends BaseAdapter {
		CategorieBean categorieBean;
		private Context mContext;

		public MyListTwoAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return TwoList.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows use the same holder type and layout as the product grid.
			ViewHolderOne viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fenlei_item, null);
				viewHolder = new ViewHolderOne();
				viewHolder.tvname = (TextView) convertView
						.findViewById(R.id.tvName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderOne) convertView.getTag();
			}

			categorieBean = TwoList.get(position);
			viewHolder.tvname.setText(categorieBean.getName());
			return convertView;
		}

	}

	static class ViewHolderTwo {
		TextView tvname;
	}
}
