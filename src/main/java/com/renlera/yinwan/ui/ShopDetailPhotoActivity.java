/*
 * Shows one shop's detail page: onCreate reads the shop id and name from the launching intent,
 * builds the views, and, if the network is up, runs LoadShopViewTask, which posts the id to
 * "shop/view". On success the returned "shop" object is parsed into shopBean and fillData paints
 * the header, description, address and counters. The activity itself is the click listener for the
 * back button, the overflow button, the address and call rows and every row of the overflow popup.
 * The address and call handlers depend on shopBean having been loaded, while the popup's collect
 * row starts LoadAddCollectTask to add the shop for the logged-in user.
 */
package com.renlera.yinwan.ui;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.activity.LocationSourceActivity2;
import com.renlera.yinwan.activity.LoginActivity;
import com.renlera.yinwan.activity.UrlWebView;
import com.renlera.yinwan.adapter.ShopPhotoAdapter;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.bean.ProductBean;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.helper.ShopHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.view.CustomGridview;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电商列表的图文列表
 */
public class ShopDetailPhotoActivity extends UIBaseActivity implements OnClickListener {
    /**
     * Set to this in onCreate; handed to the photo adapter and used for toasts.
     */
    private Context mContext = null;
    private String shopName;
    private String shopId;
    /**
     * The same list instance the photo adapter is built on in findView, so the grid reads its
     * items from here.
     */
    private List<ProductBean> productList = new ArrayList<ProductBean>();
    private CustomGridview cgvPhoto;
    private ShopPhotoAdapter shopPhotoAdapter = null;
    private TextView tvDescription;
    private TextView tvAddress;
    private LinearLayout llAddress;
    private LinearLayout llCall;
    private TextView tvShopCommentSize;
    private TextView tvCallSize;
    private TextView tvmoreleft;//头部标题
    private TextView tvmorelew;//头部的小地点
    private TextView tvShopName;
    private Button btnmoreright;
    private LinearLayout llmoreback;
    private ImageView ivShopImg;
    private LinearLayout llTopTitle;
    /**
     * Inflated once in findView and reused by every PopupWindow that initPopWindow creates, so the
     * menu rows keep the listeners attached in findView.
     */
    private View popupView;
    private PopupWindow popupWindow;
    private LinearLayout llshare;
    private LinearLayout llfeedback;
    private LinearLayout llcollection;
    private LinearLayout llPopupAll;
    /**
     * Null until LoadShopViewTask succeeds; the address and call handlers check it before reading
     * any field.
     */
    private ShopBean shopBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_photo_layout);
        mContext = this;
        // getStringExtra returns null when the extra is absent, and that value is still sent as
        // the "id" parameter.
        shopId = getIntent().getStringExtra("shopId");
        shopName = getIntent().getStringExtra("shopName");
        // Runs after shopName is read because findView writes it into the title before any server
        // data arrives.
        findView();
        // Without a network no load runs, so shopBean stays null and the address and call rows
        // only show the error toast.
        if (NetUtil.checkNet(this)) {
            new LoadShopViewTask().execute(shopId);
        } else {
            Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void findView() {
        super.findView();
        llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);
        // The popup rows live in this separately inflated view rather than the activity layout, so
        // they are looked up on popupView, not on the activity.
        popupView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.popup_more_layout, null);
        llshare = (LinearLayout) popupView.findViewById(R.id.llshare);
        // llPopupAll is the popup's full-size root; tapping it closes the window (see onClick).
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
        btnmoreright.setBackgroundResource(R.drawable.menu_overflow);
        btnmoreright.setOnClickListener(this);

        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        tvmorelew = (TextView) findViewById(R.id.tvmorelew);
        tvmorelew.setVisibility(View.VISIBLE);
        // Builds a subtitle from the stored location and company names, e.g. "(A · B)".
        tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this) + " · "
                          + SharedPrefUtil.getCompanyName(this) + ")");
        ivShopImg = (ImageView) findViewById(R.id.ivShopImg);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvShopCommentSize = (TextView) findViewById(R.id.tvShopCommentSize);
        tvCallSize = (TextView) findViewById(R.id.tvCallSize);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        llAddress.setOnClickListener(this);
        llCall = (LinearLayout) findViewById(R.id.llCall);
        llCall.setOnClickListener(this);
        // 列表
        cgvPhoto = (CustomGridview) findViewById(R.id.cgvPhoto);
        shopPhotoAdapter = new ShopPhotoAdapter(mContext, productList);
        cgvPhoto.setAdapter(shopPhotoAdapter);
        cgvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("zcx", "0000=" + productList.size());
            }
        });
    }

    /**
     * Called only from LoadShopViewTask after shopBean has been parsed, so it assumes shopBean is
     * non-null. It replaces the intent-supplied name with the server's name in both the title and
     * the header.
     */
    @Override
    public void fillData() {
        super.fillData();
        ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
                shopBean.getImg(), ivShopImg);
        shopName = shopBean.getName();
        tvShopName.setText(shopName);
        tvmoreleft.setText(shopName);
        // Appending "" makes the argument a non-null String even when the description is null.
        if (!StringUtil.isBlank(shopBean.getDescription() + "")) {
            tvDescription.setText("提供：" + shopBean.getDescription());
        } else {
            tvDescription.setText("暂无");
        }
        tvAddress.setText(shopBean.getAddress());
        // For example, a shop with 5 comments is labelled "评论 5"; the call counter below follows
        // the same pattern.
        tvShopCommentSize.setText("评论 " + shopBean.getProductCommentSize());
        tvCallSize.setText("拨打 " + shopBean.getCallCount());
        tvAddress.setText(shopBean.getAddress());
    }

    public void fillProductData() {
        super.fillData();

    }

    /**
     * Opens the login screen with HasNext set to true and the target class as an extra; Class is
     * Serializable, so the Serializable overload of putExtra is used.
     */
    public void LoginAction(Class<?> nextClass) {
        Intent intentlogin = new Intent(this, LoginActivity.class);
        intentlogin.putExtra("HasNext", true);
        intentlogin.putExtra("NextClass", nextClass);
        startActivity(intentlogin);
    }

    /**
     * A single listener serves both the activity's own views and the popup rows, so it dispatches
     * on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 返回 产品图文详情
            case R.id.llmoreback:
                finish();
                break;
            // 更多 产品图文详情
            case R.id.btnmoreright:
                // Each tap builds a fresh PopupWindow around the same popupView.
                initPopWindow();
                break;
            // 地址
            case R.id.llAddress:
                if (shopBean == null) {
                    ToastUtil.showShort(mContext, "店铺信息错误");
                    return;
                }
                // Passes the address, name and coordinates so the map screen can place the shop.
                Intent intentAddress = new Intent(this, LocationSourceActivity2.class);
                intentAddress.putExtra("shopadress", shopBean.getAddress());
                intentAddress.putExtra("shopname", shopBean.getName());
                intentAddress.putExtra("SHOP_LNG", shopBean.getLng());
                intentAddress.putExtra("SHOP_LAT", shopBean.getLat());
                startActivity(intentAddress);
                break;
            case R.id.llPopupAll:// 点击popupw以外的区域
                // Popup rows can only be tapped while the popup is showing, and that requires
                // initPopWindow to have set popupWindow.
                popupWindow.dismiss();
                break;
            // 意见反馈
            case R.id.llfeedback:
                // Logged-in users get their username appended as a query parameter; otherwise the
                // same page opens without it.
                if (SharedPrefUtil.checkLogin(this)) {
                    Intent feedbackintent = new Intent(this, UrlWebView.class);
                    feedbackintent.putExtra("url", "http://api.community.example/feedback?username="
                                                   + SharedPrefUtil.getUserBean(this).getUsername());
                    feedbackintent.putExtra("title", "意见反馈");
                    startActivity(feedbackintent);
                } else {
                    Intent feedbackintent = new Intent(this, UrlWebView.class);
                    feedbackintent.putExtra("url", "http://api.community.example/feedback");
                    feedbackintent.putExtra("title", "意见反馈");
                    startActivity(feedbackintent);
                }
                popupWindow.dismiss();
                break;
            case R.id.llshare:// 邀请邻居
                popupWindow.dismiss();
                Intent Uriintent = new Intent(this, UrlWebView.class);
                Uriintent.putExtra("url", "http://api191.community.example/invite/");
                Uriintent.putExtra("title", "邀请邻居");
                startActivity(Uriintent);
                break;
            case R.id.llcollection:
                // Adding the shop needs the stored token, so users who are not logged in go
                // straight to LoginActivity, without the next-class extras that LoginAction adds.
                if (SharedPrefUtil.checkLogin(this)) {
                    new LoadAddCollectTask(shopId).execute();
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                popupWindow.dismiss();
                break;
            // 拨打电话 产品图文详情
            case R.id.llCall:
                if (shopBean == null) {
                    ToastUtil.showShort(mContext, "店铺信息错误");
                    return;
                }
                // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                // placed without the user; a phone value of "123" becomes "tel:123".
                Intent intentPhone = new Intent();
                intentPhone.setAction(Intent.ACTION_DIAL);
                intentPhone.setData(Uri.parse("tel:" + shopBean.getPhone()));
                startActivity(intentPhone);
                break;
        }
    }

    /** 弹出下拉的小窗口 */
    private void initPopWindow() {
        popupWindow = new PopupWindow(this);
        // Focusable, so the popup receives key events such as back while it is shown.
        popupWindow.setFocusable(true);
        // Filling the width and height makes llPopupAll span the area below the title bar, so any
        // tap outside the menu rows dismisses the popup.
        popupWindow.setWidth(LayoutParams.FILL_PARENT);
        popupWindow.setHeight(LayoutParams.FILL_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored directly below the title bar.
        popupWindow.showAsDropDown(llTopTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the moderate trim level to the activity's own onTrimMemory as it is destroyed.
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
    }

    /** 把该店铺加入到常用店铺 */
    class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * execute() is called with no arguments, so doInBackground reads the shop id from this
         * field instead of from params.
         */
        private String id;

        protected LoadAddCollectTask(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is created only when none is held yet, so later collect taps
            // reuse it.
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(ShopDetailPhotoActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                // Sends the stored token, the shop id and the current location id; a
                // SystemException is logged and leaves result null, which onPostExecute reports as
                // a load failure.
                result = new ShopHelper().addShop(SharedPrefUtil
                                                  .getToken(ShopDetailPhotoActivity.this), id, SharedPrefUtil
                                                  .getLocationId(ShopDetailPhotoActivity.this));
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Closes the dialog before any outcome is reported, including on failure.
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    // 解析数据
                    if (result.getInt("status") == Constants.SUCCESS) {
                        // Any status other than SUCCESS or FAIL shows no message at all.
                        Toast.makeText(ShopDetailPhotoActivity.this, "收藏成功",Toast.LENGTH_SHORT).show();
                    } else if (result.getInt("status") == Constants.FAIL) {
                        // On FAIL the server's own "msg" text is shown.
                        Toast.makeText(ShopDetailPhotoActivity.this, result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response missing "status" or "msg" throws JSONException and falls back to
                    // the generic failure toast.
                    Toast.makeText(ShopDetailPhotoActivity.this, "数据加载失败",Toast.LENGTH_SHORT).show();
                    Log.i("ProductListActivity", "JSONException");
                }
            } else {
                Toast.makeText(ShopDetailPhotoActivity.this, "数据加载失败",Toast.LENGTH_SHORT).show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

    // 查询详情
    class LoadShopViewTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                // params[0] is the shopId that onCreate passes to execute.
                parameters.add(new PostParameter("id", params[0]));
                // A SystemException is logged and leaves result null, which falls through to the
                // failure toast in onPostExecute.
                result = new BusinessHelper().call("shop/view", parameters);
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
                    // 解析数据
                    if (result.getInt("status") == Constants.SUCCESS) {
                        // The "shop" JSONObject is turned back into a string so fastjson can map
                        // it onto ShopBean.
                        shopBean = JSON.parseObject(result.getJSONObject("shop").toString(),
                                                    ShopBean.class);
                        // Views are filled before the progress bar is hidden; on any other outcome
                        // the bar stays visible.
                        fillData();
                        progressbar.setVisibility(View.GONE);
                    } else if (result.getInt("status") == Constants.FAIL) {
                        // On FAIL only the server message appears, and the detail views keep the
                        // text set in findView.
                        ToastUtil.showShort(mContext, result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ShopDetailPhotoActivity.this, "数据加载失败",Toast.LENGTH_SHORT).show();
                    Log.i("ProductListActivity", "JSONException");
                }
            } else {
                Toast.makeText(ShopDetailPhotoActivity.this, "数据加载失败",Toast.LENGTH_SHORT).show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }
}
