/*
 * Builds a home screen with an advertisement pager, a function grid, three promotional images, a
 * groupon list and a nearby-shop list, and fills each part from its own network request. onCreate
 * wires the views and installs a single local banner, and every onResume with a network connection
 * starts five background tasks. Each task posts a request through BusinessHelper, checks the
 * reply's "status" against Constants.SUCCESS or Constants.FAIL on the UI thread, and then updates
 * its section. The shop list comes back through mHandler, while the other tasks write straight
 * into the activity's fields and adapters. The advertisement list and the shop list are also
 * cached through CustomSharedPref.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.SecondHomeFunctionAdapter;
import com.renlera.yinwan.adapter.SecondHomeGrouponAdapter;
import com.renlera.yinwan.adapter.ShopAdapter;
import com.renlera.yinwan.bean.AdvertisementBean;
import com.renlera.yinwan.bean.DeliveryBean;
import com.renlera.yinwan.bean.GrouponBean;
import com.renlera.yinwan.bean.HomeSecondPagerBean;
import com.renlera.yinwan.bean.SecondPager_categoryBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SwitchSecondHomeFunction;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadGetShopListtask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.Utils;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.JazzyViewPager;
import com.renlera.yinwan.view.OutlineContainer;
import com.litesuits.android.async.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第二首页.
 */
public class SecondHomeActivity extends UIBaseActivity implements OnClickListener {

    /**
     * Message code mHandler accepts from LoadGetShopListtask; any message with another what value
     * is ignored.
     */
    private static final int SHOPLIST_DATA_WHAT = 3;
    /**
     * Holds the activity itself, so dialogs, intents and the inner tasks use the activity context
     * rather than the application context.
     */
    private Context mContext = this;
    private TextView tvmoreleft;
    private ImageView btnmoreleft;
    private Button btnmoreright;

    //-----------------------广告-----------------------------
    private JazzyViewPager jvpContainer;
    /**
     * Recreated whenever LoadAdImgTask gets a reply, so the pager always reads the current ADlist
     * through this outer-class reference.
     */
    private AdvertisementAdapter advertisementAdapter;
    /**
     * Replaced wholesale by LoadAdImgTask on success, not filled in place. The adapter reads the
     * field each time, so it sees the new list.
     */
    private List<AdvertisementBean> ADlist = new ArrayList<AdvertisementBean>();
    /**
     * One page view per advertisement, indexed the same as ADlist. It starts empty and is rebuilt
     * by fillImageData whenever ADlist changes.
     */
    private ImageView[] mImageViews = new ImageView[0];
    private LinearLayout llBottomIndicator;
    /**
     * Indicator dots, one per advertisement. It stays null until fillImageData first runs from
     * fillData.
     */
    private ImageView[] mIndicators;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;

    /**
     * The single fallback page shown while ADlist is empty. Its length of 1 is what getCount
     * returns in that case.
     */
    private ImageView[] locaImage = new ImageView[1];

    //-----------------------功能-----------------------------
    private GridView gvFunction;

    //-----------------------ad2-----------------------------

    private ImageView ivCF1;
    private ImageView ivCF2;
    private ImageView ivCF3;

    //-----------------------sale-----------------------------
    private ListView lvBuyList;
    private SecondHomeGrouponAdapter grouponAdapter;
    /**
     * The same list instance is shared with grouponAdapter and the item-click handler, so it must
     * be updated in place and never reassigned.
     */
    private List<GrouponBean> grouponBeanList;

    //-----------------------shop-----------------------------

    private ListView lvAmbitusShopList;
    private ShopAdapter shopAdapter;
    /**
     * Shared by reference with shopAdapter, the click handler and the cache write in mHandler, so
     * updates clear and refill it in place.
     */
    private List<ShopBean> shopList = new ArrayList<ShopBean>();
    private RelativeLayout rlBuy;
    private RelativeLayout rlShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because findView looks up every widget by id
        // from it.
        setContentView(R.layout.activity_secondhome);// 加载界面布局
        findView(); // 加载组件
        // Runs after findView so locaImage[0] exists before the pager, which was given its adapter
        // in findView, lays out and asks for its first page.
        fillData(); // 填充数据

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume refetches all sections, so returning to this screen refreshes the content.
        // Without a network only a toast appears, and whatever is already shown stays.
        if (NetUtil.checkNet(this)) {
            new LoadAdImgTask().execute();
            // Unlike the other tasks, this one reports back through mHandler instead of touching
            // views itself.
            new LoadGetShopListtask(mContext, mHandler).execute();
            new LoadFunctionTask().execute();
            new LoadADFunctionTask().execute();

            new LoadGrouponTask().execute();

        } else {
            Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void findView() {
        super.findView();
        tvmoreleft = (TextView) this.findViewById(R.id.tvmoreleft);
        tvmoreleft.setText("周边");
        btnmoreleft = (ImageView) this.findViewById(R.id.btnmoreleft);
        btnmoreleft.setVisibility(View.GONE);
        btnmoreright = (Button) this.findViewById(R.id.btnmoreright);
        btnmoreright.setOnClickListener(this);

        //广告
        jvpContainer = (JazzyViewPager) findViewById(R.id.jvpContainer);
        llBottomIndicator = (LinearLayout) findViewById(R.id.llIndicator);

        // The pager starts with an empty ADlist, so it first shows the local banner from
        // locaImage.
        jvpContainer.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        jvpContainer.setCurrentItem(0);

        advertisementAdapter = new AdvertisementAdapter();
        jvpContainer.setAdapter(advertisementAdapter);
        // Keeps the indicator dots in step with the visible page.
        jvpContainer.setOnPageChangeListener(new AdverPageChangeListener());

        //首页功能
        gvFunction = (GridView) findViewById(R.id.gvFunction);

        //ad2
        ivCF1 = (ImageView) findViewById(R.id.ivCF1);
        ivCF2 = (ImageView) findViewById(R.id.ivCF2);
        ivCF3 = (ImageView) findViewById(R.id.ivCF3);

        //团购列表buy
        lvBuyList = (ListView) findViewById(R.id.lvBuyList);
        grouponBeanList = new ArrayList<GrouponBean>();
        grouponAdapter = new SecondHomeGrouponAdapter(mContext, grouponBeanList);
        lvBuyList.setAdapter(grouponAdapter);
        lvBuyList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent viewintent = new Intent(mContext, GrouponViewActivity.class);
                Bundle bundle = new Bundle();
                // Sends the tapped groupon as a Serializable extra under "groupitem". The position
                // indexes grouponBeanList directly because the adapter was built on that same
                // list.
                bundle.putSerializable("groupitem", grouponBeanList.get(position));
                viewintent.putExtras(bundle);
                startActivity(viewintent);
            }
        });
        //周边商铺
        lvAmbitusShopList = (ListView) findViewById(R.id.lvAmbitusShopList);
        shopAdapter = new ShopAdapter(mContext, shopList);
        lvAmbitusShopList.setAdapter(shopAdapter);
        lvAmbitusShopList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // ShopCatgoryUtil fills the empty intent according to the tapped shop and returns
                // it, and that result is what gets started.
                startActivity(ShopCatgoryUtil.checkShopBean(mContext, intent, shopList.get(position)));
            }
        });
        // Sizes the list from its adapter's rows once here, while the list is still empty.
        // mHandler repeats this after real data arrives.
        lvAmbitusShopList.setLayoutParams(Utils.getListViewHeight(shopAdapter, lvAmbitusShopList)); //修改listview为wrap_content

        //团购/店铺 广告
        rlBuy = (RelativeLayout) findViewById(R.id.rlBuy);
        rlBuy.setOnClickListener(this);
        rlShop = (RelativeLayout) findViewById(R.id.rlShop);
        rlShop.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The three cases share one pattern: a launch is skipped when StringUtil.isFastDoubleClick
        // reports true, so a rapid repeat tap opens a screen only once.
        switch (view.getId()) {
            case R.id.btnmoreright:
                if (!StringUtil.isFastDoubleClick()) {
                    Intent intentSearch = new Intent(mContext, ProductShopSearchActivity.class);
                    startActivity(intentSearch);
                }
                break;
            case R.id.rlBuy:
                if (!StringUtil.isFastDoubleClick()) {
                    Intent groupIntent = new Intent(mContext, GroupOnListActivity.class);
                    startActivity(groupIntent);
                }
                break;
            case R.id.rlShop:
                if (!StringUtil.isFastDoubleClick()) {
                    Intent intentmore = new Intent(mContext, ShopNearbyActivity.class);
                    startActivity(intentmore);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the dot at selectItemsIndex red and resets all others. When only the fallback banner
     * is shown, mIndicators has length 0 and nothing changes.
     */
    private void setImageBackground(int selectItemsIndex) {
        for (int i = 0; i < mIndicators.length; i++) {
            if (i == selectItemsIndex) {
                mIndicators[i].setBackgroundResource(R.drawable.home_ad_change_red);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.home_ad_change);
            }
        }

    }

    @Override
    public void fillData() {

        //设置默认广告图片
        ImageView img = new ImageView(mContext);
        // This is the page getCount falls back to when no advertisements have loaded.
        img.setBackgroundResource(R.drawable.banner2);
        locaImage[0] = img;

        // Run with the still-empty ADlist, it creates zero dots and hides the indicator row.
        fillImageData();
    }

    /**
     * Rebuilds the dots and page views to match ADlist's current size. It must run before a new
     * AdvertisementAdapter is attached, because instantiateItem indexes mImageViews by position.
     */
    public void fillImageData() {
        //设置底部可选择图标
        llBottomIndicator.removeAllViews(); //清空旧的指示点
        mIndicators = new ImageView[ADlist.size()];
        // A single dot is pointless, so the row is hidden for 0 or 1 advertisements. With 3
        // advertisements it shows three dots.
        if (ADlist.size() <= 1) {
            llBottomIndicator.setVisibility(View.GONE);
        } else {
            llBottomIndicator.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < ADlist.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            // Zero width with weight 1.0 splits the row evenly among the dots. Every dot after the
            // first also gets a 25-pixel left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            if (i != 0)
                params.leftMargin = 25;
            imageView.setLayoutParams(params);
            mIndicators[i] = imageView;
            // The first dot starts red because the pager is reset to page 0 when a new adapter is
            // set.
            if (i == 0) {
                mIndicators[i].setBackgroundResource(R.drawable.home_ad_change_red);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.home_ad_change);
            }
            llBottomIndicator.addView(imageView);
        }

        mImageViews = new ImageView[ADlist.size()];
        for (int i = 0; i < ADlist.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ScaleType.CENTER_CROP);
            mImageViews[i] = imageView;
            // The index is stored as a tag so the shared click logic can find its advertisement.
            // It is read back with parseInt from the tag's string form.
            imageView.setTag(i);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int i = Integer.parseInt(v.getTag().toString());
                    // Guards the click on a page when ADlist has since been emptied.
                    if (ADlist.size() != 0) {
                        // The delivery model selects the action. Any model other than "url",
                        // "shop" or "groupon" makes the tap do nothing.
                        if (ADlist.get(i).getDelivery().getModel().equals("url")) {
                            if (!StringUtil.isBlank("" + ADlist.get(i).getDelivery().getVal())) {
                                String url = ADlist.get(i).getDelivery().getVal();
                                String tittle = ADlist.get(i).getDelivery().getName();
                                Intent urlintent = new Intent(mContext, UrlWebView.class);
                                // Builds the query string in a fixed form. For example, val "a/b"
                                // becomes "a/b?locationId=L", and if logged in it becomes
                                // "a/b?locationId=L&accessToken=T". This means val must not
                                // already contain a "?".
                                url = url + "?locationId=" + SharedPrefUtil.getLocationId(mContext);
                                if (SharedPrefUtil.checkLogin(mContext)) {
                                    url = url + "&accessToken=" + SharedPrefUtil.getToken(mContext);
                                }
                                urlintent.putExtra("url", url);
                                urlintent.putExtra("title", tittle);
                                startActivity(urlintent);
                            }
                        } else if (ADlist.get(i).getDelivery().getModel().equals("shop")) {
                            if (!StringUtil.isBlank("" + ADlist.get(i).getDelivery().getVal())) {
                                String ShopId = ADlist.get(i).getDelivery().getVal();
                                Intent urlintent = new Intent(mContext, FaseMovingActivity.class);
                                // The "shop" and "groupon" cases open the same activity and differ
                                // only in the extra key, "shopId" or "GrouponId".
                                urlintent.putExtra("shopId", "" + ShopId);
                                startActivity(urlintent);
                            }
                        } else if (ADlist.get(i).getDelivery().getModel().equals("groupon")) {
                            if (!StringUtil.isBlank("" + ADlist.get(i).getDelivery().getVal())) {
                                String GrouponId = ADlist.get(i).getDelivery().getVal();
                                Intent urlintent = new Intent(mContext, FaseMovingActivity.class);
                                urlintent.putExtra("GrouponId", "" + GrouponId);
                                startActivity(urlintent);
                            }
                        }
                    }
                }
            });
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This is a double-press exit. A press more than 2000 ms after the last hint shows a
            // new hint and restarts the timer. A press within 2000 ms ends the process. For
            // example, presses at t and t+1500 exit, but a press at t+2500 only shows the hint
            // again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            // Returning true consumes the back key, so the default back behaviour never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class AdverPageChangeListener implements OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Only selection matters here, so the dots change once a page settles rather than while it
         * is dragged.
         */
        public void onPageSelected(int index) {
            setImageBackground(index);
        }

    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOPLIST_DATA_WHAT:
                    shopList.clear();
                    // The handler expects msg.obj to be a List of ShopBean. It is copied into
                    // shopList rather than assigned, so shopAdapter keeps seeing the list it
                    // holds.
                    shopList.addAll((List<ShopBean>) msg.obj);
                    shopAdapter.notifyDataSetChanged();
                    // The row count has just changed, so the list height is recomputed from the
                    // adapter again.
                    lvAmbitusShopList.setLayoutParams(Utils.getListViewHeight(shopAdapter, lvAmbitusShopList)); //修改listview为wrap_content
                    // The cache is written only after the new list has been copied in, so it holds
                    // what is shown.
                    CustomSharedPref.setData(mContext, "homeShopList", shopList); //缓存
                    break;
            }
        }
    };

    /**
     * 首页广告适配器
     */
    public class AdvertisementAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With no advertisements it shows the one fallback banner, otherwise one page per
            // advertisement. For example, 0 ads give 1 page and 4 ads give 4 pages.
            return (ADlist.size() > 0) ? ADlist.size() : locaImage.length;
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // JazzyViewPager may wrap each page in an OutlineContainer, so the page object is
            // compared with the wrapper's first child rather than with the wrapper itself.
            if (arg0 instanceof OutlineContainer) {
                return (((OutlineContainer) arg0).getChildAt(0) == arg1);
            } else {
                return arg0 == arg1;
            }
        }

        /**
         * Finds the view that instantiateItem registered for this position through
         * setObjectForPosition and removes it from the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(jvpContainer.findViewFromObject(position));

        }

        @Override
        public View instantiateItem(View container, int position) {
            // This check must match getCount's choice. Otherwise positions would index the wrong
            // array.
            if (ADlist.size() > 0) {
                ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(ADlist.get(position).getDelivery().getImg(), mImageViews[position]);
                ((ViewPager) container).addView(mImageViews[position], 0);
                // Registers the page against its position so the pager's transition effect and
                // destroyItem can find it again.
                jvpContainer.setObjectForPosition(mImageViews[position], position);
                return mImageViews[position];
            } else {
                ((ViewPager) container).addView(locaImage[position], 0);
                // The fallback path always uses position 0, since getCount is 1 here.
                jvpContainer.setObjectForPosition(locaImage[position], position);
                return locaImage[position];
            }
        }
    }

    class LoadAdImgTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject resultObj = null;
            try {
                List<PostParameter> postParams = new ArrayList<PostParameter>();
                // Asks the advertising endpoint for slot "6". LoadADFunctionTask uses the same
                // endpoint with a different slot.
                postParams.add(new PostParameter("query.slotId", "6"));
                resultObj = new BusinessHelper().call("advertising/location", postParams);
            } catch (SystemException e) {
                e.printStackTrace();
                // A failed call returns null, which onPostExecute reports as a network problem.
                resultObj = null;
            }
            return resultObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {//存在数据
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        // This assignment must come before fillImageData so the dots and page
                        // views are sized to the new list.
                        ADlist = AdvertisementBean.constractList(result.getJSONArray("advertisings"));
                        fillImageData();
                        // Setting a fresh adapter makes the pager drop the pages created for the
                        // old list and build new ones from position 0, matching the first dot
                        // being red.
                        advertisementAdapter = new AdvertisementAdapter();
                        jvpContainer.setAdapter(advertisementAdapter);
                        advertisementAdapter.notifyDataSetChanged();
                        CustomSharedPref.setData(mContext, "ADlist", ADlist); //缓存
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        // Clearing the list makes getCount fall back to the local banner, and the
                        // empty list is cached as well.
                        ADlist.clear();
                        fillImageData();
                        advertisementAdapter = new AdvertisementAdapter();
                        jvpContainer.setAdapter(advertisementAdapter);
                        CustomSharedPref.setData(mContext, "ADlist", ADlist); //缓存
                        advertisementAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            } else {//网络问题
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class LoadFunctionTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject resultObj = null;
            try {
                List<PostParameter> postParams = new ArrayList<PostParameter>();
                // The reply depends on the stored location, so a changed location gives a
                // different function grid on the next resume.
                postParams.add(new PostParameter("locationId", SharedPrefUtil.getLocationId(mContext)));
                resultObj = new BusinessHelper().call("homepage/shop", postParams);
            } catch (SystemException e) {
                e.printStackTrace();
                resultObj = null;
            }
            return resultObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {//存在数据
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        // fastjson maps the whole reply onto HomeSecondPagerBean. Only its
                        // categories are used to feed the grid.
                        HomeSecondPagerBean pagerBean = JSON.parseObject(result.toString(), HomeSecondPagerBean.class);
                        List<SecondPager_categoryBean> categoryBeans = pagerBean.getCategories();
                        final SecondHomeFunctionAdapter secondHomeFunctionAdapter = new SecondHomeFunctionAdapter(mContext, categoryBeans);
                        gvFunction.setAdapter(secondHomeFunctionAdapter);
                        // Resizes the grid to its rows after the adapter is set, since the height
                        // depends on the new item count.
                        Utils.setListViewHeightBasedOnChildren(gvFunction);

                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        // On FAIL, the server's own "msg" text is shown to the user.
                        Toast.makeText(mContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            } else {//网络问题
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class LoadADFunctionTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject resultObj = null;
            try {
                List<PostParameter> postParams = new ArrayList<PostParameter>();
                postParams.add(new PostParameter("query.slotId", "7"));
                resultObj = new BusinessHelper().call("advertising/location", postParams);
            } catch (SystemException e) {
                e.printStackTrace();
                resultObj = null;
            }
            return resultObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {//存在数据
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        List<AdvertisementBean> temp = AdvertisementBean.constractList(result.getJSONArray("advertisings"));
                        // The three images need three entries. With fewer, the images keep
                        // whatever they showed before, and their click handlers are not installed.
                        if (temp != null && temp.size() >= 3) {
                            final DeliveryBean deliveryBean1 = temp.get(0).getDelivery();
                            final DeliveryBean deliveryBean2 = temp.get(1).getDelivery();
                            final DeliveryBean deliveryBean3 = temp.get(2).getDelivery();

                            String img1 = deliveryBean1.getImg();
                            String img2 = deliveryBean2.getImg();
                            String img3 = deliveryBean3.getImg();
                            ((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(img1, ivCF1);
                            ivCF1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intentOne = new Intent(mContext, OneCloudActivity.class);
                                    // The first image does not use its delivery data on click. It
                                    // opens a fixed web page whose query string always carries the
                                    // token and location, with no login check.
                                    String url = "http://api.cloudshop.example/cloud/index.jsp?accessToken=" + SharedPrefUtil.getToken(mContext) + "&locationId=" + SharedPrefUtil.getLocationId(mContext);
                                    intentOne.putExtra("url", url);
                                    intentOne.putExtra("title", "一元云购");
                                    startActivity(intentOne);
                                }
                            });

                            ((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(img2, ivCF2);
                            ivCF2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Creating a SwitchSecondHomeFunction is the whole click
                                    // action. The object receives the tapped entry's delivery data
                                    // and is not kept.
                                    new SwitchSecondHomeFunction(mContext, deliveryBean2);
                                }
                            });

                            ((CommonApplication) mContext.getApplicationContext()).getImgLoader().DisplayImage(img3, ivCF3);
                            ivCF3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new SwitchSecondHomeFunction(mContext, deliveryBean3);
                                }
                            });
                        }
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            } else {//网络问题
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class LoadGrouponTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject resultObj = null;
            try {
                List<PostParameter> postParams = new ArrayList<PostParameter>();
                postParams.add(new PostParameter("locationId", SharedPrefUtil.getLocationId(mContext)));
                resultObj = new BusinessHelper().call("homepage/groupon", postParams);
            } catch (SystemException e) {
                e.printStackTrace();
                resultObj = null;
            }
            return resultObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {//存在数据
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {

                        // Refilled in place because grouponAdapter and the item-click handler both
                        // hold this exact list.
                        grouponBeanList.clear();
                        grouponBeanList.addAll(GrouponBean.constractList(result.getJSONArray("groupons")));
                        grouponAdapter.notifyDataSetChanged();
                        // Recomputes the list height after the row count changes, per the
                        // wrap_content note.
                        lvBuyList.setLayoutParams(Utils.getListViewHeight(grouponAdapter, lvBuyList)); //修改listview为wrap_content

                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            } else {//网络问题
                // A null reply means the request itself failed, so only a toast appears and the
                // current groupons stay.
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
