/*
 * Shows one shop's products for quick ordering. A category list on the left is paired with a
 * sectioned product list on the right that pins its section headers, and both are filled from one
 * product/list response that a background task loads, starting in onCreate. That task appends to
 * four parallel lists: categories, products per category, the per-category FastProductBean data,
 * and a zero-filled quantity grid (sizeList). The same list objects were passed to both adapters
 * in findView, so the lists have to grow together to stay index-aligned. Tapping a category
 * scrolls the product list to that category, and scrolling the product list highlights the
 * matching category. ToBuy walks the quantity grid, prices each chosen product and hands the order
 * lines to FastOrderApplyActivity.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.FastOrderApplyActivity;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.ProductImageDetailActivity;
import com.renlera.yinwan.activity.ShopDetailYellowActivity;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.adapter.ProductCategoryAdapter;
import com.renlera.yinwan.adapter.TestSectionedAdapter;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.FastProductBean;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.ProductCategorieBean;
import com.renlera.yinwan.bean.ProductFastBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.helper.ShopHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.view.PinnedHeaderListView;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the title-bar buttons and the popup menu items, and as item-click
 * listener for the right-hand product list.
 */
public class ShopDetailFasterActivity extends UIBaseActivity implements OnClickListener, OnItemClickListener {
    private LinearLayout llmoreback, llPopupAll;
    private Button btnmoreright;
    private TextView tvmoreleft;
    private PopupWindow popupWindow, popupWindowDetail;
    private View popupView, popupViewDetail;
    /**
     * Public and static, so code outside this class can write the running total into it. Its text
     * is sent unchanged as the AllPrice extra in ToBuy. Being static, it points at the views of
     * whichever instance ran findView last.
     */
    public static TextView tvTotalPrice;
    private Button btnCart;
    private ListView left_listView;
    PinnedHeaderListView right_listview;
    /**
     * Static so that the static update() can reach it without an instance.
     */
    private static ProductCategoryAdapter prductCategoryAdapter;
    private LinearLayout llfeedback, llcollection, llshare, llTopTitle;
    /**
     * onScroll syncs the category highlight only while this is true. A false value skips exactly
     * one scroll callback and then resets it to true.
     */
    private boolean isScroll = true;
    /**
     * True while the right list is idle. The full category refreshes in onScroll run only when
     * this is false, that is, while a scroll is in progress.
     */
    private boolean isStopFresh = true;
    private String shopId, shopName;
    public static TextView tvNoData;
    private TextView tvmorelew;
    /**
     * Quantity chosen for each product, indexed [category][product] in step with all. Every entry
     * starts at 0 when the product list loads.
     */
    private List<List<Integer>> sizeList = new ArrayList<List<Integer>>();
    /**
     * Holds one zero per category, taking the count from the response's categorySize field.
     * Because it is static, onDestroy clears it so that the next instance does not append to stale
     * entries.
     */
    public static List<Integer> categorySize = new ArrayList<Integer>();
    ShopBean shopBean;
    List<FastProductBean> fastProductList = new ArrayList<FastProductBean>();
    List<ProductCategorieBean> productCategorieList = new ArrayList<ProductCategorieBean>();
    /**
     * Products for each category, in the same order as productCategorieList.
     */
    private List<List<ProductBean>> all = new ArrayList<List<ProductBean>>();
    /**
     * Order lines built by ToBuy. The list is emptied again once the order screen has been
     * started.
     */
    List<ProductFastBean> productFastList = new ArrayList<ProductFastBean>();
    Button btnBuy;
    TestSectionedAdapter sectionedAdapter;
    int select = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_fast_layout);
        // Precondition: the intent must carry a shopBean, because findView calls
        // shopBean.getOpen() without a null check.
        shopId = this.getIntent().getStringExtra("shopId");
        shopName = this.getIntent().getStringExtra("shopName");
        shopBean = (ShopBean) this.getIntent().getSerializableExtra("shopBean");
        // Views and adapters must exist before the load task finishes, because onPostExecute
        // notifies both adapters.
        findView();
        if (NetUtil.checkNet(this)) {
            // No network means the task never runs, so the lists stay empty and the progress bar
            // is never hidden here.
            new LoadProductListTask(shopId).execute();
        } else {
            Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void findView() {
        super.findView();
        llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);
        // Inflated once. Every PopupWindow built in initPopWindow reuses this same content view.
        popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_more_layout, null);
        llshare = (LinearLayout) popupView.findViewById(R.id.llshare);
        llPopupAll = (LinearLayout) popupView.findViewById(R.id.llPopupAll);
        llshare.setOnClickListener(this);
        llPopupAll.setOnClickListener(this);
        llfeedback = (LinearLayout) popupView.findViewById(R.id.llfeedback);
        llfeedback.setOnClickListener(this);
        llcollection = (LinearLayout) popupView.findViewById(R.id.llcollection);
        llcollection.setOnClickListener(this);
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText(shopName);
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setOnClickListener(this);
        btnmoreright.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_overflow));
        btnmoreright.setOnClickListener(this);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        btnCart = (Button) findViewById(R.id.btnCart);
        btnCart.setBackgroundDrawable(getResources().getDrawable(R.drawable.mine_shop_order));
        btnCart.setVisibility(View.VISIBLE);
        btnCart.setOnClickListener(this);
        tvmorelew = (TextView) findViewById(R.id.tvmorelew);
        tvmorelew.setVisibility(View.VISIBLE);
        // Subtitle shaped like "(location · company)", taken from the saved preferences.
        tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this) + " · " + SharedPrefUtil.getCompanyName(this) + ")");
        right_listview = (PinnedHeaderListView) findViewById(R.id.lvTotalRight);
        // Both adapters receive the still-empty shared lists here; LoadProductListTask fills them
        // later.
        sectionedAdapter = new TestSectionedAdapter(this, this, productCategorieList, all, sizeList);
        right_listview.setAdapter(sectionedAdapter);
        right_listview.setOnItemClickListener(this);
        left_listView = (ListView) findViewById(R.id.lvTotal);
        prductCategoryAdapter = new ProductCategoryAdapter(this, productCategorieList);
        left_listView.setAdapter(prductCategoryAdapter);
        left_listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                prductCategoryAdapter.setPosition(position);
                prductCategoryAdapter.notifyDataSetChanged();

                //为了将项目名居上显示,计算section数量
                int rightSection = 0;
                // Each earlier section takes its product rows plus one header row. With categories
                // of 3 and 5 products, tapping position 2 gives (3+1)+(5+1)=10, which is the
                // header row of the third section.
                for (int i = 0; i < position; i++) {
                    rightSection = rightSection + sectionedAdapter.getCountForSection(i) + 1;
                }
                right_listview.setSelection(rightSection);

            }

        });
        right_listview.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle, such as touch scrolling or a fling, counts as moving.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    isStopFresh = true;
                } else {
                    isStopFresh = false;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each category whose name equals the adapter's current section name gets
                // selected, so duplicate names would each set the position in turn, and the last
                // one wins.
                if (isScroll) {
                    for (int i = 0; i < productCategorieList.size(); i++) {
                        if (productCategorieList.get(i).getName().equals(sectionedAdapter.getSectionName())) {
                            prductCategoryAdapter.setPosition(i);
                            if (!isStopFresh) {
                                prductCategoryAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Child indices count only the rows currently laid out, so categories
                            // outside those rows fall back to a full refresh while scrolling.
                            int child = i - left_listView.getFirstVisiblePosition();
                            // Only a category row that is currently laid out can be cleared
                            // directly; getChildAt would return null outside this range.
                            if (child >= 0 && child < left_listView.getChildCount()) {
                                left_listView.getChildAt(child).setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                if (!isStopFresh) {
                                    prductCategoryAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } else {
                    // Re-arms syncing after a skipped callback.
                    isScroll = true;
                }
            }
        });

        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        btnBuy = (Button) findViewById(R.id.btnBuy);

        // A closed shop's buy button is made unclickable and shows the resting label. An open shop
        // shows the buy-now label.
        if (!shopBean.getOpen()) {
            btnBuy.setClickable(false);
            btnBuy.setText("休息中");
        } else {
            btnBuy.setClickable(true);
            btnBuy.setText("立即购买");
        }
    }

    @Override
    public void fillData() {
        super.fillData();
        tvmoreleft.setText(shopName);
    }

    /**
     * Refreshes the category list from outside this class. prductCategoryAdapter is assigned only
     * in findView, so calling this before any instance has built its views throws a
     * NullPointerException.
     */
    public static void update() {
        prductCategoryAdapter.notifyDataSetChanged();
    }

    //跳转至登录界面
    public void LoginAction(Class<?> nextClass) {
        Intent intentlogin = new Intent(this, LoginActivity.class);
        intentlogin.putExtra("HasNext", true);
        intentlogin.putExtra("NextClass", nextClass);
        startActivity(intentlogin);
    }

    //到收银台
    public void ToBuy(View view) {
        // A user who is not logged in is sent to login without a follow-up class.
        if (SharedPrefUtil.checkLogin(this)) {
            int total = 0;
            int size1 = sizeList.size();
            for (int i = 0; i < size1; i++) {
                for (int j = 0; j < sizeList.get(i).size(); j++) {
                    // total only tells whether anything was chosen at all. Prices are not summed
                    // here.
                    total = total + sizeList.get(i).get(j);
                    // Only products with a positive quantity become order lines.
                    if (sizeList.get(i).get(j) > 0) {
                        ProductFastBean tempBean = new ProductFastBean();
                        ProductBean tempBean2 = all.get(i).get(j);
                        tempBean.setId(tempBean2.getId());
                        tempBean.setImg(tempBean2.getImg());
                        tempBean.setName(tempBean2.getName());
                        tempBean.setQuantity(sizeList.get(i).get(j) + "");

                        // The price type starts as the shop price and is replaced when a member or
                        // promotion price applies.
                        String finalPrice, finalType = "店铺价";
                        // Both Boolean getters are unboxed by the if statements, so a null from
                        // either throws a NullPointerException.
                        Boolean isVipShop = tempBean2.getShop().getVip();
                        Boolean isPromotion = tempBean2.getIsPromotion();
                        String tempPrice = tempBean2.getPrice();
                        // In a member shop that has a promotion, the lower price wins: member 9.5
                        // against promotion 8.0 picks 8.0 as the promotion price. Equal prices
                        // also pick the promotion, because the test is a strict less-than.
                        if (isVipShop) {
                            String tempVip = tempBean2.getVipPrice();
                            if (isPromotion) {
                                String tempPromotion = tempBean2.getPromotion().getPrice();
                                // All price strings must parse as doubles; otherwise parseDouble
                                // throws NumberFormatException and the loop stops partway through.
                                if (Double.parseDouble(tempVip) < Double.parseDouble(tempPromotion)) {
                                    finalPrice = tempVip;
                                    finalType = "会员价";
                                } else {
                                    finalPrice = tempPromotion;
                                    finalType = "促销价";
                                }
                            } else {
                                finalPrice = tempVip;
                                finalType = "会员价";
                            }
                        } else {
                            if (isPromotion) {
                                finalPrice = tempBean2.getPromotion().getPrice();
                                finalType = "促销价";
                            } else {
                                finalPrice = tempBean2.getPrice();
                            }
                        }
                        // Line total is the unit price times the quantity, as a string; for
                        // example 8.0 with quantity 3 gives "24.0".
                        tempBean.setTotalPrice(Double.parseDouble(finalPrice) * sizeList.get(i).get(j) + "");
                        tempBean.setType(finalType);
                        tempBean.setPrice(finalPrice);
                        productFastList.add(tempBean);
                    }
                }
            }
            // With nothing chosen, no line was added, so returning here leaves productFastList
            // empty.
            if (total == 0) {
                ToastUtil.showShort(this, "您还没有选购商品");
                return;
            }
            Intent applyintent = new Intent();
            applyintent.setClass(this, FastOrderApplyActivity.class);
            Bundle bundle = new Bundle();
            // The cast works because the field holds an ArrayList, which implements Serializable.
            bundle.putSerializable("productFastList", (Serializable) productFastList);
            // The order total comes from the displayed text rather than from the line totals
            // computed above.
            bundle.putString("AllPrice", tvTotalPrice.getText().toString());
            bundle.putString("shopId", shopId);
            applyintent.putExtras(bundle);
            startActivity(applyintent);
            // Emptied so that a later ToBuy call does not append to lines that were already sent.
            if (!productFastList.isEmpty()) {
                productFastList.clear();
            }
        } else {
            Intent intentlogin = new Intent(this, LoginActivity.class);
            startActivity(intentlogin);
        }
    }

    @Override
    public void onClick(View v) {
        // The ids handled here belong to the title bar and to the reused popup menu view.
        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            case R.id.btnmoreright:
                initPopWindow();
                break;
            case R.id.btnCart:
                // Opens ShopDetailYellowActivity for the same shop, passing its id and name.
                Intent intent = new Intent(this, ShopDetailYellowActivity.class);
                intent.putExtra("shopId", shopId);
                intent.putExtra("shopName", shopName);
                startActivity(intent);
                break;
            case R.id.llPopupAll:
                // Tapping this area only closes the menu. Any exception from dismiss is ignored,
                // as in the other menu branches.
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                }
                break;
            case R.id.llfeedback:
                // The username is appended as a query parameter only when logged in, and it is
                // inserted exactly as stored.
                String urlString = "http://api.app.example/feedback";
                if (SharedPrefUtil.checkLogin(this)) {
                    urlString += "?username=" + SharedPrefUtil.getUserBean(this).getUsername();
                }
                Intent feedbackintent = new Intent(this, UrlWebView.class);
                feedbackintent.putExtra("url", urlString);
                feedbackintent.putExtra("title", "意见反馈");
                startActivity(feedbackintent);
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                }
                break;
            case R.id.llcollection:
                // Adding to favourites needs a login. The menu closes in both cases.
                if (SharedPrefUtil.checkLogin(this)) {
                    new LoadAddCollectTask(shopId).execute();
                } else {
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    startActivity(intent2);
                }

                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                }
                break;
            case R.id.llshare:
                // Opens the invite page in the in-app web view.
                Intent Uriintent = new Intent(this, UrlWebView.class);
                Uriintent.putExtra("url", "http://api191.app.example/invite/");
                Uriintent.putExtra("title", "邀请邻居");
                startActivity(Uriintent);
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds a new PopupWindow around the shared popupView on each tap. The empty BitmapDrawable
     * gives the window a background, which older platform versions require before an outside touch
     * or the back key can dismiss it.
     */
    private void initPopWindow() {
        popupWindow = new PopupWindow(this);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(LayoutParams.FILL_PARENT);
        popupWindow.setHeight(LayoutParams.FILL_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The menu drops down just below the title bar.
        popupWindow.showAsDropDown(llTopTitle);

    }

    /**
     * Public entry point for showing one product's details. A new detail view is inflated for
     * every call, so no state is carried over from the previous product.
     */
    public void initProductDetailPopupwindow(ProductBean tempBean) {
        initDetailView(tempBean);
        popupWindowDetail = new PopupWindow(this);
        popupWindowDetail.setFocusable(true);
        popupWindowDetail.setOutsideTouchable(true);
        popupWindowDetail.setTouchable(true);
        popupWindowDetail.setWidth(LayoutParams.FILL_PARENT);
        popupWindowDetail.setHeight(LayoutParams.FILL_PARENT);
        popupWindowDetail.setContentView(popupViewDetail);
        popupWindowDetail.setBackgroundDrawable(new BitmapDrawable());
        popupWindowDetail.showAsDropDown(llTopTitle);
    }

    private void initDetailView(ProductBean tempBean) {
        popupViewDetail = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_detail_layout, null);
        TextView tvProductName = (TextView) popupViewDetail.findViewById(R.id.tvProductName);
        if (!(StringUtil.isBlank(tempBean.getName()))) {
            tvProductName.setText(tempBean.getName());//设置名称
        }
        TextView tvPrice = (TextView) popupViewDetail.findViewById(R.id.tvPrice);
        // The shop price is always shown, and it is struck through whenever a member or promotion
        // price applies.
        tvPrice.setText("店铺价:￥ " + tempBean.getPrice());

        TextView tvPriceGrey = (TextView) popupViewDetail.findViewById(R.id.tvPriceGrey);
        TextView tvPriceRed = (TextView) popupViewDetail.findViewById(R.id.tvPriceRed);
        LinearLayout llBack = (LinearLayout) popupViewDetail.findViewById(R.id.llBack);

        // Default text for the grey line, which each branch below overwrites or hides.
        tvPriceGrey.setText("￥ " + tempBean.getVipPrice());
        Boolean isVipShop = tempBean.getShop().getVip();
        Boolean isPromotion = tempBean.getIsPromotion();
        if (isVipShop || isPromotion) {
            tvPrice.getPaint().setFlags(tvPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // With both prices present, the lower one goes on the red line and the other on the grey
        // line. Equal prices put the promotion in red, because only a strictly lower member price
        // is shown in red.
        if (isVipShop && isPromotion) {
            Double vipPriceDouble = Double.parseDouble(tempBean.getVipPrice());
            Double promotionPriceDouble = Double.parseDouble(tempBean.getPromotion().getPrice());
            String strVip = "会员价：￥ " + tempBean.getVipPrice();
            String strPromotion = "促销价：￥ " + tempBean.getPromotion().getPrice();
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
            tvPriceRed.setVisibility(View.GONE);
            tvPriceGrey.setVisibility(View.GONE);
        }

        TextView tvContent = (TextView) popupViewDetail.findViewById(R.id.tvContent);
        // A blank description is replaced by the no-details text.
        tvContent.setText(StringUtil.isBlank(tempBean.getContent()) ? "暂无详情" : tempBean.getContent());//设置详情
        TextView tvMonthSales = (TextView) popupViewDetail.findViewById(R.id.tvMonthSales);
        // The unit is appended directly after the monthly sales count with no separator.
        tvMonthSales.setText("月售 " + tempBean.getMonthSales() + tempBean.getUnit());
        // The image is loaded through the application's shared image loader, with a fixed suffix
        // appended to the product image address.
        ImageView ivProductImg = (ImageView) popupViewDetail.findViewById(R.id.ivProductImg);
        ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
                tempBean.getImg() + "!middle.jpg",
                ivProductImg
        );
        // Any touch on llBack closes the detail popup and consumes the event.
        llBack.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindowDetail.dismiss();
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // categorySize is static and survives this instance, so it is cleared here before the next
        // one refills it.
        if (categorySize != null && !categorySize.isEmpty()) {
            categorySize.clear();
        }
    }


    /**
     * 加载商品数据
     */
    class LoadProductListTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Shop id sent to the server as query.shopId.
         */
        private String id;

        protected LoadProductListTask(String id) {
            this.id = id;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                final List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("query.shopId", id));
                object = new BusinessHelper().call("product/list", parameters);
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
                    int status = result.getInt("status");
                    if (status == Constants.SUCCESS) {
                        // Appends one zero per category, using the server-reported count rather
                        // than the size of the parsed list.
                        int size = result.getInt("categorySize");
                        for (int i = 0; i < size; i++) {
                            categorySize.add(0);
                        }
                        // Appends rather than replaces, so running the task twice on the same
                        // instance would duplicate every category.
                        fastProductList.addAll(FastProductBean.constractList(result.getJSONArray("productCategories")));
                        // For each parsed category, a category, its product list and an equally
                        // sized zero-quantity list are added in lockstep, keeping all and sizeList
                        // index-aligned with the categories.
                        for (int i = 0; i < fastProductList.size(); i++) {
                            productCategorieList.add(fastProductList.get(i).getProductCategory());
                            all.add(fastProductList.get(i).getProducts());
                            int productSize = fastProductList.get(i).getProducts().size();
                            List<Integer> quantities = new ArrayList<Integer>();
                            for (int j = 0; j < productSize; j++) {
                                quantities.add(0);
                            }
                            sizeList.add(quantities);
                        }
                        // Both adapters hold the lists they were given in findView, so a notify is
                        // enough to show the new rows.
                        prductCategoryAdapter.notifyDataSetChanged();
                        sectionedAdapter.notifyDataSetChanged();
                        // The progress bar is hidden for status 1 or 0 and for a null result.
                        // Another status or a parse exception leaves it showing.
                        progressbar.setVisibility(View.GONE);
                    } else if (status == Constants.FAIL) {
                        prductCategoryAdapter.notifyDataSetChanged();
                        sectionedAdapter.notifyDataSetChanged();
                        tvNoData.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                        ToastUtil.showShort(ShopDetailFasterActivity.this, result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means the request threw or returned nothing.
                progressbar.setVisibility(View.GONE);
                Toast.makeText(ShopDetailFasterActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 收藏
     */
    class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Shop id to add to the user's favourites.
         */
        private String id;

        protected LoadAddCollectTask(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is created once and reused on later favourite taps.
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(ShopDetailFasterActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                ShopHelper helper = new ShopHelper();
                // Sends the saved token, the shop id and the saved location id.
                object = helper.addShop(SharedPrefUtil.getToken(ShopDetailFasterActivity.this), id, SharedPrefUtil.getLocationId(ShopDetailFasterActivity.this));
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog closes before any result is handled, whatever the outcome.
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    // Any status other than success or fail leaves the user with no message.
                    if (result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(ShopDetailFasterActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else if (result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(ShopDetailFasterActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ShopDetailFasterActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    Log.i("ProductListActivity", "JSONException");

                }
            } else {
                // Shows the same load-failed toast as a JSON parse error.
                Toast.makeText(ShopDetailFasterActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ProductImageDetailActivity.class);
        Bundle bundelBundle = new Bundle();
        bundelBundle.putSerializable("productBean", (ProductBean) sectionedAdapter.getItem(position));
        intent.putExtras(bundelBundle);
        startActivity(intent);
    }
}
