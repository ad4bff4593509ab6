/*
 * Runs a product-and-shop search screen. As the user types, the server returns keyword
 * suggestions; the screen also keeps a recent-search history and a list of hot terms, and shows
 * results on a two-page pager. viewAction switches between three panels: suggestions, recent/hot,
 * and the result pager. Text changes start LoadKeyWordListTask only while isonitem is true, and it
 * is cleared just before code fills the field with a picked term. History is one comma-joined
 * preference string: each new search is prepended, and getNearResult reads it back. A search sets
 * Constants.SEARCHNAME and then calls fillData on the two result activities that findView started
 * through the LocalActivityManager.
 */
package com.renlera.yinwan.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.KeyWordBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomDialog;
import com.renlera.yinwan.view.SizeCallback;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商品专区，搜索界面
 */
public class ProductShopSearchActivity extends UIBaseActivity implements
		OnClickListener, SizeCallback {

	private LinearLayout llBack;
	/**
	 * Static reference set in onCreate so other classes can reach the running screen; nothing in
	 * this class clears it.
	 */
	public static ProductShopSearchActivity productshopsearch = null;

	private Button btnleftBack;

	private GridView gvNearSearch, gvproduct;

	private ListView lvKeyword;

	private HotListAdapter hotListAdapter;

	private NearListAdapter nearListAdapter;
	private MyKeyWordListAdapter myKeyWordListAdapter;

	private LinearLayout llClear;

	private Button btnDeleteSearch;

	/**
	 * Holds the latest split of the history string; each handler that reads history overwrites it.
	 */
	String[] nearsearch; // 最近搜索去掉","后的数组

	/**
	 * Holds up to six non-empty history entries. getNearResult rebuilds it, and NearListAdapter
	 * and the recent-search grid click read it.
	 */
	private List<String> nearSearchList = new ArrayList<String>(); // 最近搜索去掉","后的集合

	

	private List<KeyWordBean> keywordlist = new ArrayList<KeyWordBean>(); // 关键词数组
	private List<KeyWordBean> hotlist = new ArrayList<KeyWordBean>(); // 热点词数组

	Boolean canSearch = true;

	/**
	 * Grey colour that onPageSelected gives to the label of the tab that is not selected.
	 */
	ColorStateList csl;

	private LinearLayout llViewPage, llNearHot;

	private ViewPager vpSearchViewPage;
	private EditText etsearch;

	/* 导航图片 */
	private ImageView ivCursor;

	private LinearLayout llProduct, llShop;

	private TextView tvProductView, tvShopView;

	private TextView tvProductSize, tvShopSize;

	/* 图片宽度 */
	private int imageWidth;
	/* 图片起始位置 */
	private int offset;

	/**
	 * Hosts the two result activities whose decor views become the pager pages; created in
	 * onCreate and destroyed in onDestroy.
	 */
	LocalActivityManager manager = null;

	/**
	 * While true, each text change fetches keyword suggestions. It is set false right before code
	 * fills the field with a chosen term, and set true again when the field is cleared.
	 */
	private boolean isonitem = true;
	/**
	 * One-shot flag. A hot-term click sets it so the next onTextChanged returns before any lookup,
	 * and that call resets it.
	 */
	private boolean isHotItem = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_shop_search_layout);
		productshopsearch = this;
		manager = new LocalActivityManager(ProductShopSearchActivity.this, true);// 最重要的一句，不可省略
		// dispatchCreate has to run before findView, because findView starts the embedded result
		// activities through this manager.
		manager.dispatchCreate(savedInstanceState);
		findView();
		// History is shown straight from preferences; hot terms arrive later from the asynchronous
		// task.
		getNearResult();
		new LoadHotSearchTask().execute();
	}

	@Override
	public void findView() {
		super.findView();
		llNearHot = (LinearLayout) this.findViewById(R.id.llNearHot);
		llViewPage = (LinearLayout) this.findViewById(R.id.llViewPage);
		lvKeyword = (ListView) this.findViewById(R.id.lvKeyword);
		myKeyWordListAdapter = new MyKeyWordListAdapter(this);
		lvKeyword.setAdapter(myKeyWordListAdapter);
		// The suggestion list stays hidden until a lookup succeeds and viewAction(1) shows it.
		lvKeyword.setVisibility(View.GONE);
		lvKeyword.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
				imm.hideSoftInputFromWindow(ProductShopSearchActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Adds the chosen term to the front of history unless it equals one of the first
				// six entries. For example, history "a,b" plus a pick of "c" stores "c,a,b".
				// Entries past the sixth are not compared, so such a term is added again at the
				// front.
				boolean hasSame = false;

				String tempsearch = SharedPrefUtil
						.getNearSearch(ProductShopSearchActivity.this);

				// An empty history splits to a single empty element, so the loop compares only
				// against "" and a real term finds no match.
				nearsearch = tempsearch.split(","); // 转换成数组

				String tempKeyword = keywordlist.get(position).getContent();

				int nearlength = 6;

				if (nearsearch.length <= 6) {
					nearlength = nearsearch.length;
				}

				for (int i = 0; i < nearlength; i++) {

					if (nearsearch[i].equals(tempKeyword)) {
						hasSame = true;
						break;
					}

				}

				if (hasSame) {
					// 如果已经存在

				} else {
					tempsearch = tempKeyword + "," + tempsearch;
					SharedPrefUtil.setNearSearch(
							ProductShopSearchActivity.this, tempsearch);

				}
				
				viewAction(3);
				Constants.SEARCHNAME = keywordlist.get(position).getContent();
				// Clearing isonitem before setText stops the watcher from starting another
				// suggestion lookup for the text that was just placed in the field.
				isonitem = false;
				etsearch.setText(keywordlist.get(position).getContent());                                         
				Constants.IS_CLEAR = true;
				
				// Both result pages reload from Constants.SEARCHNAME, so it must be assigned
				// before these calls.
				SearchProductViewActivity.searchproduct.fillData();
				SearchShopViewActivity.searchshop.fillData();
				
				
			}
		});
		etsearch = (EditText) this.findViewById(R.id.etsearch);

		etsearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Acts on the keyboard search action or an Enter key event. Blank input falls
				// through to return false, which leaves the event to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					String StrSearch = etsearch.getText().toString().trim();
					if (!StringUtil.isBlank(StrSearch)) {
						boolean hasSame = false;

						String tempsearch = SharedPrefUtil
								.getNearSearch(ProductShopSearchActivity.this);

						nearsearch = tempsearch.split(","); // 转换成数组

						String tempKeyword = StrSearch;

						int nearlength = 6;

						if (nearsearch.length <= 6) {
							nearlength = nearsearch.length;
						}

						for (int i = 0; i < nearlength; i++) {
							if (nearsearch[i].equals(tempKeyword)) {
								hasSame = true;
								break;
							}
						}

						// Same history rule as a suggestion click: prepend only when the term is
						// not among the first six entries.
						if (!hasSame) {
							tempsearch = tempKeyword + "," + tempsearch;
							SharedPrefUtil.setNearSearch(
									ProductShopSearchActivity.this, tempsearch);
						}

						// searchSorP reads the trimmed field text again, so the search runs on the
						// term just stored.
						searchSorP();
						return true;
					}
				}
				return false;
			}
		});
		etsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Consumes the one-shot flag from a hot-term click, so filling the field with that
				// term starts no lookup.
				if (isHotItem) {
					isHotItem = false;
					return;
				}
				// A blank field switches back to the recent/hot panel and turns lookups on again.
				if (StringUtil.isBlank(etsearch.getText().toString().trim())) {

					viewAction(2);
					isonitem = true;
				}
				if (isonitem) {
					if (!StringUtil.isBlank(etsearch.getText().toString()
							.trim())) {
						// Old suggestions are cleared before the request. Every keystroke starts
						// its own task, and each successful reply replaces the list.
						keywordlist.clear();
						myKeyWordListAdapter.notifyDataSetChanged();
						new LoadKeyWordListTask(etsearch.getText().toString()
								.trim()).execute();
					} else {
						viewAction(2);
					}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		gvNearSearch = (GridView) this.findViewById(R.id.gvNearSearch);

		nearListAdapter = new NearListAdapter(this);
		gvNearSearch.setAdapter(nearListAdapter);
		gvNearSearch.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A recent-search click shows results without touching history, since the term is
				// already stored there.
				viewAction(3);
				Constants.SEARCHNAME = nearSearchList.get(position);
				isonitem = false;
				etsearch.setText(nearSearchList.get(position));

				SearchProductViewActivity.searchproduct.fillData();
				SearchShopViewActivity.searchshop.fillData();

			}
		});
		llClear = (LinearLayout) this.findViewById(R.id.llClear);

		btnDeleteSearch = (Button) this.findViewById(R.id.btnDeleteSearch);

		btnleftBack = (Button) this.findViewById(R.id.btnleftBack);

		llBack = (LinearLayout) this.findViewById(R.id.llBack);

		llBack.setOnClickListener(this);

		llClear.setOnClickListener(this);

		btnDeleteSearch.setOnClickListener(this);

		btnleftBack.setOnClickListener(this);

		gvproduct = (GridView) this.findViewById(R.id.gvproduct);

		hotListAdapter = new HotListAdapter(this);
		gvproduct.setAdapter(hotListAdapter);
		gvproduct.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only isHotItem is set here, not isonitem, so just the single text change from
				// setText below skips the lookup.
				isHotItem = true;
				boolean hasSame = false;

				String tempsearch = SharedPrefUtil
						.getNearSearch(ProductShopSearchActivity.this);

				nearsearch = tempsearch.split(","); // 转换成数组

				String tempHot = hotlist.get(position).getContent();

				int nearlength = 6;

				if (nearsearch.length <= 6) {
					nearlength = nearsearch.length;
				}

				for (int i = 0; i < nearlength; i++) {

					if (nearsearch[i].equals(tempHot)) {
						hasSame = true;
						break;
					}

				}

				if (hasSame) {
					// 如果已经存在

				} else {
					tempsearch = tempHot + "," + tempsearch;
					SharedPrefUtil.setNearSearch(
							ProductShopSearchActivity.this, tempsearch);

				}

				Constants.SEARCHNAME =  hotlist.get(position).getContent();		
				
				etsearch.setText( hotlist.get(position).getContent());
				
				searchSorP();

			}
		});

		activeBar = (ImageView) findViewById(R.id.ivCursor);
		/* 设置image的宽度 */

		imageWidth = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.selector_viewpage).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The offset centres the cursor image under the first of two equal tabs. For example, a
		// 720px screen and a 60px image give (360 - 60) / 2 = 150.
		int screenWidth = dm.widthPixels;
		// 计算出起始偏移量
		offset = (screenWidth / 2 - imageWidth) / 2;

		// Places the cursor under the first tab before any page scroll happens.
		Matrix matrixInit = new Matrix();
		matrixInit.postTranslate(offset, 0);
		activeBar.setImageMatrix(matrixInit);

		llProduct = (LinearLayout) findViewById(R.id.llProduct);

		llShop = (LinearLayout) findViewById(R.id.llShop);

		llProduct.setOnClickListener(this);

		llShop.setOnClickListener(this);

		tvProductView = (TextView) findViewById(R.id.tvProductView);

		tvShopView = (TextView) findViewById(R.id.tvShopView);

		tvProductSize = (TextView) findViewById(R.id.tvProductSize);

		tvShopSize = (TextView) findViewById(R.id.tvShopSize);

		csl = getBaseContext().getResources().getColorStateList(
				R.color.color_grey2);

		vpSearchViewPage = (ViewPager) findViewById(R.id.vpSearchViewPage);
		// Page 0 is the product results activity and page 1 the shop results; the ids "A" and "B"
		// key them inside the manager.
		ArrayList<View> list = new ArrayList<View>();

		Intent intent = new Intent(this, SearchProductViewActivity.class);

		list.add(getView("A", intent));

		Intent intent2 = new Intent(this, SearchShopViewActivity.class);

		list.add(getView("B", intent2));

		vpSearchViewPage.setAdapter(new MyViewPagerAdapter(list));
		vpSearchViewPage.setCurrentItem(0);
		// The listener receives the cursor geometry computed above so it can move the cursor as
		// pages scroll.
		vpSearchViewPage.setOnPageChangeListener(new MyOnPageChangeListener(
				activeBar, offset, imageWidth));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid from the current nearSearchList; preferences are not read again here.
		nearListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Tells the embedded activities to be destroyed, passing whether this activity is
		// finishing, before the superclass tears down.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	private View getView(String id, Intent intent) {
		// Starts the embedded activity under the given id and uses its window's decor view as a
		// pager page.
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Type must exactly equal "Product" or "Shop"; any other value changes nothing, and a null
	 * Type would throw.
	 */
	public void updatePSNo(String Type, String No) {
		if (Type.equals("Product")) {
			tvProductSize.setText(No);
		} else if (Type.equals("Shop")) {
			tvShopSize.setText(No);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No break here, so a click on llBack runs the same handling as btnleftBack.
		case R.id.llBack:

		case R.id.btnleftBack:
			// Back finishes the activity only when the field is blank. Otherwise it clears the
			// text and reloads the history, and the text watcher then switches back to the
			// recent/hot view.
			if (StringUtil.isBlank(etsearch.getText().toString().trim())) {
				this.finish();
			} else {
				etsearch.setText("");
				getNearResult();
			}

			break;

		case R.id.btnDeleteSearch:
			// Unlike the back button, this turns lookups back on and shows the recent/hot panel
			// directly.
			etsearch.setText("");
			getNearResult();
			isonitem = true;            
			viewAction(2);
			break;
		case R.id.llClear:

			/**
			 * 清空历史记录
			 * 
			 */

			CustomDialog.Builder cb = new CustomDialog.Builder(this);
			cb.setTitle("提示");

			cb.setMessage("要清空最近搜索吗？");
			cb.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// Storing "" empties history; getNearResult then builds an empty list
							// because the split's only element is empty.
							SharedPrefUtil.setNearSearch(
									ProductShopSearchActivity.this, "");

							Toast.makeText(ProductShopSearchActivity.this,
									"清空成功", Toast.LENGTH_SHORT).show();
							getNearResult();
							if (dialog != null) {
								dialog.dismiss();
							}

						}

					});

			cb.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			cb.create().show();

			break;
		case R.id.llProduct:
			// Tab clicks only change the page; onPageSelected then recolours the labels.
			vpSearchViewPage.setCurrentItem(0);
			break;

		case R.id.llShop:
			vpSearchViewPage.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	private void getNearResult() {

		// Shows at most six entries. A first search "c" on an empty history stores "c,", and that
		// splits to ["c"] because split drops trailing empty strings. Empty entries are skipped.
		int temp_length = 6;

		String tempsearch = SharedPrefUtil
				.getNearSearch(ProductShopSearchActivity.this);

		nearsearch = tempsearch.split(","); // 转换成数组

		nearSearchList.clear();

		if (nearsearch.length < 6) {
			temp_length = nearsearch.length;

		}

		for (int i = 0; i < temp_length; i++) {
			if (nearsearch[i].length() > 0) {
				nearSearchList.add(nearsearch[i]);
			}
		}
		nearListAdapter.notifyDataSetChanged();
	}

	/**
	 * 在不同情况下需要显示不同的界面
	 * 
	 * @param type
	 *            1.代表搜索词界面。 2.代表最近搜索记录界面。 3.代表搜索商品，商家界面。
	 */
	public void viewAction(int type) {
		switch (type) {
		case 1:
			lvKeyword.setVisibility(View.VISIBLE);
			llNearHot.setVisibility(View.GONE);
			llViewPage.setVisibility(View.GONE);
			break;
		case 2:
			lvKeyword.setVisibility(View.GONE);
			llNearHot.setVisibility(View.VISIBLE);
			llViewPage.setVisibility(View.GONE);
			break;
		case 3:
			lvKeyword.setVisibility(View.GONE);
			llNearHot.setVisibility(View.GONE);
			llViewPage.setVisibility(View.VISIBLE);
			break;
		// Any other type leaves every panel's visibility as it was.
		default:
			break;
		}
	}

	public void searchSorP() {
		// 点击搜索做的事情
		Constants.SEARCHNAME = etsearch.getText().toString().trim();
		// SEARCHNAME must be set before the two fillData calls, which reload each result page.
		SearchProductViewActivity.searchproduct.fillData();
		SearchShopViewActivity.searchshop.fillData();
		viewAction(3);

	}

	@Override
	public void SizeCallBackAction(int Size, int Type) {
		// Type 1 targets the product count label and 2 the shop count; other types are ignored.
		if (Type == 1) {
			tvProductSize.setText(Size);

		} else if (Type == 2) {
			tvShopSize.setText(Size);
		}

	}

	/**
	 * Adapter for the recent-search grid, read straight from nearSearchList. getItem returns only
	 * the position, so click handlers look the term up in the list.
	 */
	private class NearListAdapter extends BaseAdapter {

		private Context mContext;

		public NearListAdapter(Context context) {

			mContext = context;
		}

		@Override
		public int getCount() {

			return nearSearchList.size();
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
		public View getView(final int position, View convertView, ViewGroup view) {

			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; its TextView is cached in
			// a holder stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_product_shop_itemlayout, null);
				viewHolder = new ViewHolder();

				viewHolder.tvsearchname = (TextView) convertView
						.findViewById(R.id.tvsearchname);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 设置值

			viewHolder.tvsearchname.setText(nearSearchList.get(position));

			return convertView;
		}
	}

	static class ViewHolder {
		TextView tvsearchname;
	}

	/**
	 * 热点搜索
	 * 
	 */
	private class HotListAdapter extends BaseAdapter {

		private Context mContext;

		public HotListAdapter(Context context) {

			mContext = context;
		}

		@Override
		public int getCount() {

			return hotlist.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Scratch field holding the bean for the row being bound; every getView call overwrites
		 * it.
		 */
		KeyWordBean keyWordBean;

		@Override
		public View getView(int position, View convertView, ViewGroup view) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_product_shop_itemlayout, null);
				viewHolder = new ViewHolder();

				viewHolder.tvsearchname = (TextView) convertView
						.findViewById(R.id.tvsearchname);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			keyWordBean = hotlist.get(position);
			// 设置值
			viewHolder.tvsearchname.setText(keyWordBean.getContent());

			return convertView;
		}
	}

	/**
	 * Adapter for the suggestion list, backed by keywordlist. It uses the same row layout as the
	 * grids but its own holder class.
	 */
	private class MyKeyWordListAdapter extends BaseAdapter {

		private Context mContext;

		public MyKeyWordListAdapter(Context context) {

			mContext = context;
		}

		@Override
		public int getCount() {

			return keywordlist.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		KeyWordBean keyWordBean;

		@Override
		public View getView(int position, View convertView, ViewGroup view) {

			ViewHolder2 viewHolder2;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_product_shop_itemlayout, null);
				viewHolder2 = new ViewHolder2();

				viewHolder2.tvsearchname = (TextView) convertView
						.findViewById(R.id.tvsearchname);

				convertView.setTag(viewHolder2);
			} else {
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}

			keyWordBean = keywordlist.get(position);
			// 设置值
			viewHolder2.tvsearchname.setText(keyWordBean.getContent());

			return convertView;
		}
	}

	static class ViewHolder2 {
		TextView tvsearchname;
	}

	/* ViewPage切换时候的移动位图 */
	private ImageView activeBar = null;

	/**
	 * Moves the cursor image in step with page scrolling and recolours the tab labels when a page
	 * is selected.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		private ImageView activeBar = null;
		private int offset;

		private int imageWidth;

		public MyOnPageChangeListener(ImageView activeBar, int offset, int iw) {
			this.activeBar = activeBar;
			this.offset = offset;
			this.imageWidth = iw;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			// Starts from the cursor spot of the page to the left of the scroll. Page 1's spot is
			// 3*offset + imageWidth, for example 3*150 + 60 = 510, which is 360 + 150 and so
			// centred in the second half.
			Matrix matrix = new Matrix();
			switch (position) {
			case 0:
				matrix.setTranslate(offset, 0);
				break;

			case 1:
				
				matrix.setTranslate((offset * 3) + imageWidth, 0);

				break;

			default:
				break;
			}
			// The step t = 2*offset + imageWidth is the distance between the two centred spots and
			// equals half the screen width when the halving divides evenly: 2*150 + 60 = 360.
			// Halfway from page 0 the cursor sits at 150 + 0.5*360 = 330.
			float t =  (offset * 2) + imageWidth;
			matrix.postTranslate(t * positionOffset, 0);

			activeBar.setImageMatrix(matrix);

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {

			// The selected tab label turns black and the other takes the grey colour.
			switch (position) {
			case 0:
				tvProductView.setTextColor(Color.BLACK);
				tvShopView.setTextColor(csl);
				break;

			case 1:
				tvShopView.setTextColor(Color.BLACK);
				tvProductView.setTextColor(csl);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Pager adapter over a fixed list of views. Each page object is the view itself, so
	 * isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Adds the page view to the container at index 0 and returns that same view as the
			// page key.
			container.addView(mListViews.get(position), 0);

			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * 热门搜索关键词
	 */
	class LoadHotSearchTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			// Asks keyword/search for terms ordered by count, descending. A SystemException is
			// printed and null is returned, and onPostExecute then does nothing at all.
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				parameters.add(new PostParameter("query.order", "count"));
				parameters.add(new PostParameter("query.desc", true));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("keyword/search", parameters);

			} catch (SystemException e) {
				e.printStackTrace();

			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);

			// SUCCESS replaces the hot list and FAIL shows the server's msg, and both show the
			// recent/hot panel. Any other status changes nothing.
			if (result != null) {
				try {
					if (result != null && result.getInt("status") == Constants.SUCCESS) {

						List<KeyWordBean> temp = KeyWordBean
								.constractList(result.getJSONArray("keywords"));

						hotlist.clear();
						hotlist.addAll(temp);
						hotListAdapter.notifyDataSetChanged();

						viewAction(2); // 显示热搜界面

						progressbar.setVisibility(View.GONE);
					} else if (result != null && result.getInt("status") == Constants.FAIL) {
						viewAction(2); // 显示热搜界面
						progressbar.setVisibility(View.GONE);
						Toast.makeText(ProductShopSearchActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProductShopSearchActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(ProductShopSearchActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	class LoadKeyWordListTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Captured when the task is created, so the request carries the text as it was at that
		 * keystroke.
		 */
		private String content;

		protected LoadKeyWordListTask(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			// The progress bar is hidden again when the lookup finishes.
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();

				// Sends the typed text together with the stored location id.
				parameters.add(new PostParameter("query.content", content));

				parameters
						.add((new PostParameter("query.locationId", SharedPrefUtil
								.getLocationId(ProductShopSearchActivity.this))));

				BusinessHelper helper = new BusinessHelper();
				object = helper.call("keyword/search", parameters);

			} catch (SystemException e) {
				e.printStackTrace();

			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					// Only status 1 while lookups are on (no term picked) replaces the suggestion
					// list and shows it. Any other result just hides the progress bar.
					if (result != null && result.getInt("status") == Constants.SUCCESS && isonitem) {

						List<KeyWordBean> temp = KeyWordBean
								.constractList(result.getJSONArray("keywords"));

						keywordlist.clear();
						keywordlist.addAll(temp);
						myKeyWordListAdapter.notifyDataSetChanged();
						viewAction(1); // 显示关键字界面

						progressbar.setVisibility(View.GONE);

					} else {
						progressbar.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProductShopSearchActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				} catch (SystemException e) {
					e.printStackTrace();
					Toast.makeText(ProductShopSearchActivity.this, "数据加载失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result, from a failed request, hides the progress bar and shows a
				// load-failure toast.
				progressbar.setVisibility(View.GONE);
				Toast.makeText(ProductShopSearchActivity.this, "数据加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Behaves like the back button but also turns lookups back on and shows the recent/hot
		// panel itself. Returning true consumes the key in both branches.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (StringUtil.isBlank(etsearch.getText().toString().trim())) {
				this.finish();
			} else {
				etsearch.setText("");
				getNearResult();
				isonitem=true;
				viewAction(2);
			}
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
