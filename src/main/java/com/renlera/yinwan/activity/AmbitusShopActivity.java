/*
 * Shows the nearby-shopping screen: a category grid, a grid of service entries and a list of
 * shops, each drawing from a list field that its adapter reads directly. onCreate first fills
 * those lists from the CustomSharedPref cache, then builds the views, and, when the network is
 * available, starts two background tasks that report through mHandler. The handler refills each
 * list in place, refreshes its adapter and writes the list back to the cache under the key it was
 * loaded from. Item clicks open other screens or a web page, depending on the entry.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.AmbitusCategoryAdapter;
import com.renlera.yinwan.adapter.MyHomeListAdapter;
import com.renlera.yinwan.adapter.ShopAdapter;
import com.renlera.yinwan.bean.CategorySimpleBean;
import com.renlera.yinwan.bean.HomepageBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.task.LoadAmbitusPageTask;
import com.renlera.yinwan.task.LoadGetShopListtask;
import com.renlera.yinwan.ui.HomeFenLeiActivity;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CostomGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @Description: 周边购界面
 */
public class AmbitusShopActivity extends UIBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

    private Context mContext;
    /**
     * Each list may be replaced by the cached instance in getSharedData; the adapters are bound
     * afterwards, so they hold the instance that is current then, and the handler only changes its
     * contents with clear and addAll.
     */
    private List<CategorySimpleBean> simpleCategoryList = new ArrayList<CategorySimpleBean>();
    private List<HomepageBean> homepageList = new ArrayList<HomepageBean>();
    private List<ShopBean> shopList = new ArrayList<ShopBean>();
	//商品分类列表
	private CostomGridView gvAmbitusCategory;
    private AmbitusCategoryAdapter adapter;

    //主界面服务模块
    private CostomGridView gvAmbitusPage;
    private MyHomeListAdapter myHomelistAdapter;
    //店铺列表
    private ListView lvAmbitusShopList;
    private ShopAdapter shopAdapter;

    private TextView tvMoreShop;

    private ImageView btnmoreleft;
    private Button btnmoreright;
    private TextView tvmoreleft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ambitus_shop_layout);
        mContext = AmbitusShopActivity.this;

        // Must run before findView: getSharedData may swap these list references, and the adapters
        // created in findView must share the exact instances that the handler later clears and
        // refills.
        getSharedData();
		findView();
        // With cached service or shop entries to show, the loading indicator is hidden at once
        // instead of waiting for the shop-list message.
        if (homepageList.size() > 0 || shopList.size() > 0) {
            progressbar.setVisibility(View.GONE);
        }

        // Offline, no request is made and only the cached lists are shown.
        if (NetUtil.checkNet(this)) {
            new LoadAmbitusPageTask(this, mHandler).execute();//加载服务数据
            new LoadGetShopListtask(mContext, mHandler).execute();//加载店铺列表
            
        } else {
            Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_SHORT).show();

        }
	}


    @Override
    public void findView() {
        super.findView();

        gvAmbitusCategory = (CostomGridView) findViewById(R.id.gvAmbitusCategory);
        adapter = new AmbitusCategoryAdapter(this, simpleCategoryList);
        gvAmbitusCategory.setAdapter(adapter);
        gvAmbitusCategory.setOnItemClickListener(this);

	    //主界面服务模块
        gvAmbitusPage = (CostomGridView) findViewById(R.id.gvAmbitusPage);
        myHomelistAdapter = new MyHomeListAdapter(this,homepageList);
        gvAmbitusPage.setAdapter(myHomelistAdapter);
        gvAmbitusPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String title = homepageList.get(position).getTitle();
                // Entries whose model is "native" open in-app screens chosen by title; any other
                // model is treated as a web page whose base address is in getVal. A title not
                // matched below does nothing on tap.
                if (homepageList.get(position).getModel().equals("native")) {
                    //本地调用
                    if (title.equals("抢实惠"))
                        startActivity(new Intent(mContext, PromotionActivity.class));
                    else if (title.equals("业主尊享")) //业主尊享
                        startActivity(new Intent(mContext, GroupOnListActivity.class));
                } else {
                    //网页调用
                    if (title.equals("碰运气")) {

                        // Both the login flag and a non-blank token are needed; otherwise the user
                        // is sent to the login screen instead of the page.
                        if (SharedPrefUtil.checkLogin(mContext)&&
                                !StringUtil.isBlank(SharedPrefUtil.getToken(mContext))){
                            // 碰运气跳转, 需要登录
                            Intent intentOpen = new Intent(mContext, UrlWebView.class);
                            // With base value V, location 12 and token T, the address becomes V +
                            // "index?locationId=12&accessToken=T".
                            intentOpen.putExtra("url", homepageList.get(position).getVal()
                                    + "index?locationId=" + SharedPrefUtil.getLocationId(mContext) + "&accessToken=" +
                                    SharedPrefUtil.getToken(mContext));
                            intentOpen.putExtra("title", "碰运气");
                            startActivity(intentOpen);
                        }else{
                            startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    } else if (title.equals("积分兑换")) {

                        if (SharedPrefUtil.checkLogin(mContext)&&
                                !StringUtil.isBlank(SharedPrefUtil.getToken(mContext))){
                            // 积分兑换跳转, 需要登录
                            Intent intentOpen = new Intent(mContext, UrlWebView.class);
                            // The same inputs give V + "?accessToken=T&locationId=12" here: no
                            // index path, and the parameters are in the other order.
                            intentOpen.putExtra("url", homepageList.get(position).getVal()
                                    + "?accessToken=" + SharedPrefUtil.getToken(mContext) + "&locationId=" +
                                    SharedPrefUtil.getLocationId(mContext));
                            intentOpen.putExtra("title", "积分兑换");
                            startActivity(intentOpen);
                        } else{
                            startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }
                }
            }
        });

        /**
         * 每个店铺介绍, 与点击事件
         */
        lvAmbitusShopList = (ListView) findViewById(R.id.lvAmbitusShopList);
        shopAdapter = new ShopAdapter(mContext,shopList);
        lvAmbitusShopList.setAdapter(shopAdapter);
        lvAmbitusShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // ShopCatgoryUtil.checkShopBean receives the empty intent and the tapped shop, and
                // returns the Intent that startActivity launches.
                startActivity(ShopCatgoryUtil.checkShopBean(mContext,intent, shopList.get(position)));
            }
        });
        //动态设置listView长度
        lvAmbitusShopList.setLayoutParams(Utils.getListViewHeight(shopAdapter, lvAmbitusShopList));

        //title
        btnmoreleft = (ImageView)findViewById(R.id.btnmoreleft);
        // The left icon of the title bar is hidden and its text replaced with the screen title.
        btnmoreleft.setVisibility(View.GONE);
        btnmoreright = (Button)findViewById(R.id.btnmoreright);
        btnmoreright.setOnClickListener(this);
        tvmoreleft = (TextView)findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("周边店铺");

        tvMoreShop = (TextView)findViewById(R.id.tvMoreShop);
        tvMoreShop.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;

            case R.id.btnmoreright:
                // A rapid repeat tap, as reported by StringUtil, is ignored, so one double tap
                // does not open two search screens.
                if (!StringUtil.isFastDoubleClick()) {
                    Intent intentSearch = new Intent(this, ProductShopSearchActivity.class);
                    startActivity(intentSearch);
                }
                break;

            case R.id.tvMoreShop: {
                Intent intentmore = new Intent(mContext, ShopNearbyActivity.class);
                startActivity(intentmore);
                break;
            }
        }
    }

    /**
     * Created on the main thread while the activity is built, so messages run there and may touch
     * the adapters and views directly. Codes 1 and 2 carry their lists in the message Bundle under
     * "categories" and "homes"; code 3 carries the shop list as msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//商品分类

                    // Clearing and refilling keeps the instance the adapter holds; assigning a new
                    // list to the field would leave the grid showing the old data.
                    simpleCategoryList.clear();
                    Bundle bd = msg.getData();
                    simpleCategoryList
                            .addAll((Collection<? extends CategorySimpleBean>) bd
                                    .getSerializable("categories"));
                    // The refreshed list is then cached so that the next launch starts from the
                    // last categories shown.
                    adapter.notifyDataSetChanged();

                    //分类缓存
                    CustomSharedPref.setData(mContext, "simpleCategoryList", simpleCategoryList);
                    break;
                }
                case 2: {//主界面
                    homepageList.clear();
                    Bundle bundle = msg.getData();
                    homepageList.addAll((Collection<? extends HomepageBean>) bundle
                            .getSerializable("homes"));
                    myHomelistAdapter.notifyDataSetChanged();

                    //保存cache
                    CustomSharedPref.setData(mContext, "homeList", homepageList);

                    break;
                }
                case 3: {//商家列表
                    shopList.clear();
                    shopList.addAll((List<ShopBean>) msg.obj);
                    shopAdapter.notifyDataSetChanged();
                    //动态设置listView长度
                    lvAmbitusShopList.setLayoutParams(Utils.getListViewHeight(shopAdapter, lvAmbitusShopList));

                    // Only the shop-list result hides the loading indicator; the category and
                    // service results leave it as it is.
                    progressbar.setVisibility(View.GONE);

                    //保存cache
                    CustomSharedPref.setData(mContext, "homeShopList", shopList);

                    break;
                }
            }
        }
    };


    /**
     * 点击商品分类 跳转
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The id is made a string so that the "更多" entry is recognised by id "0" together with its
        // name. For example, id 5 named "超市" opens ShopNearbyActivity with categoryId "5",
        // categoryName "超市" and FromCategory true.
        String categoryId = "" + simpleCategoryList.get(position).getId();
        String categoryName = simpleCategoryList.get(position).getName();

		Intent intent = new Intent();
		if (categoryId.equals("0") && categoryName.equals("更多")) {
			intent.setClass(this, HomeFenLeiActivity.class);
		} else {
			intent.setClass(this, ShopNearbyActivity.class);
			intent.putExtra("FromCategory", true);
			intent.putExtra("categoryId", categoryId);
			intent.putExtra("categoryName", categoryName);
		}

		startActivity(intent);
	}


    private void getSharedData() {
        // An exception while reading or casting the cache is printed and ignored; lists assigned
        // before it keep their cached value, and the rest keep their initial empty instance.
        try {
            homepageList = (List<HomepageBean>) CustomSharedPref.getData(mContext,
                    "homeList", homepageList);
            simpleCategoryList = (List<CategorySimpleBean>) CustomSharedPref.getData(mContext,
                    "simpleCategoryList", simpleCategoryList);
            shopList = (List<ShopBean>) CustomSharedPref.getData(mContext,
                    "homeShopList", shopList);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
