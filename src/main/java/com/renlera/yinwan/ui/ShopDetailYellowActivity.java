/*
 * Shows one shop's details. findView reads the shop id and name from the launching intent, and
 * onCreate then fetches the shop record in the background if the network is up and fills the views
 * from it. Taps on the address, call and overflow-menu rows open a map screen, the dialer, a web
 * view or login, or start a background task that saves the shop to the user's collection. shopBean
 * stays null until the fetch succeeds, so the address and call handlers check it first. Returning
 * from the dialer schedules a call-count report for the same shop id three seconds later.
 */
package com.renlera.yinwan.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.base.CommonApplication;
import com.renlera.yinwan.base.Constants;
import com.renlera.yinwan.base.UIBaseActivity;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.helper.BusinessHelper;
import com.renlera.yinwan.helper.ShopHelper;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadCallShopTask;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.widget.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailYellowActivity extends UIBaseActivity implements View.OnClickListener {

    private ImageView ivShopImg;

    private TextView tvShopName;
    private TextView tvShopCommentSize;
    private TextView tvCallSize;
    private LinearLayout llCall;
    private LinearLayout llAddress;
    private TextView tvDescription;
    private TextView tvOpenTime;
    private TextView tvAddress;
    /**
     * Null until LoadShopViewTask parses a successful reply; fillData and the address and call
     * handlers read it.
     */
    private ShopBean shopBean;
    private LinearLayout llmoreback;
    private TextView tvmoreleft;
    private TextView tvmorelew;
    private Button btnmoreright;
    private String shopName;
    private LinearLayout llTopTitle;
    /**
     * Built anew on each overflow tap in initPopWindow; the menu rows dismiss it, so they rely on
     * the menu having been opened first.
     */
    private PopupWindow popupWindow;
    private LinearLayout llshare;
    private LinearLayout llPopupAll;
    private LinearLayout llfeedback;
    /**
     * Inflated once in findView and reused as the content of every popup, so its row click
     * listeners are attached only once.
     */
    private View popupView;
    private LinearLayout llcollection;
    /**
     * Starts empty and is replaced by the intent's shopId extra in findView, which gives null if
     * that extra is absent; the view, collect and call tasks all send this value.
     */
    private String shopId = "";
    /**
     * Request code for the dialer launch, matched in onActivityResult to trigger the call report.
     */
    private final static int CALL = 1209;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_yellow_layout);

        findView();

        // findView must run before this check because it sets shopId from the intent; without a
        // connection only a toast appears and the views keep their layout defaults.
        if (NetUtil.checkNet(this)) {
            new LoadShopViewTask()
                    .execute(shopId);
        } else {
            Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    public void findView() {
        super.findView();
        llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);

        // Inflated without a parent because it later becomes the popup's content, not part of the
        // activity layout.
        popupView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.popup_more_layout, null);
        llshare = (LinearLayout) popupView.findViewById(R.id.llshare);
        llPopupAll = (LinearLayout) popupView.findViewById(R.id.llPopupAll);
        llshare.setOnClickListener(this);
        llPopupAll.setOnClickListener(this);
        llfeedback = (LinearLayout) popupView.findViewById(R.id.llfeedback);
        llfeedback.setOnClickListener(this);
        llcollection = (LinearLayout) popupView.findViewById(R.id.llcollection);
        llcollection.setOnClickListener(this);


        shopId = getIntent().getStringExtra("shopId");
        // The intent's shop name fills the title until fillData replaces it with the server's
        // name.
        shopName = getIntent().getStringExtra("shopName");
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
        // Subtitle built from saved preferences, e.g. location A and company B give "(A · B)".
        tvmorelew.setText("("
                + SharedPrefUtil.getLocationName(this)
                + " · " + SharedPrefUtil.getCompanyName(this) + ")");
        ivShopImg = (ImageView) findViewById(R.id.ivShopImg);
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvShopCommentSize = (TextView) findViewById(R.id.tvShopCommentSize);
        tvCallSize = (TextView) findViewById(R.id.tvCallSize);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvOpenTime = (TextView) findViewById(R.id.tvOpenTime);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        llAddress.setOnClickListener(this);
        llCall = (LinearLayout) findViewById(R.id.llCall);
        llCall.setOnClickListener(this);

    }

    /**
     * Called only after shopBean has been parsed, so every getter here reads server data; the
     * server's name overwrites both the header and the title.
     */
    @Override
    public void fillData() {
        super.fillData();
        // 店家图片
        ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(
                shopBean.getImg(), ivShopImg);
        // 店家名称
        shopName = shopBean.getName();
        tvShopName.setText(shopName);
        tvmoreleft.setText(shopName);
        // 描述
        if (!StringUtil.isBlank("" + shopBean.getDescription()))
            tvDescription.setText("提供：" + shopBean.getDescription());
        else
            tvDescription.setText("暂无");

        // 地址
        tvAddress.setText(shopBean.getAddress());
        tvShopCommentSize.setText("评论 " + shopBean.getProductCommentSize());
        tvCallSize.setText("拨打 " + shopBean.getCallCount());

        // Opening hours shown as start~end, e.g. 09:00~21:00.
        tvOpenTime.setText(shopBean.getStartTime() + "~"
                + shopBean.getEndTime());
        tvAddress.setText(shopBean.getAddress());
    }

    /**
     * Runs only the base class's fillData and skips the shop-specific filling done above.
     */
    public void fillProductData() {
        super.fillData();
    }

    /**
     * Opens login with HasNext set to true and the class to open next as extras.
     */
    public void LoginAction(Class<?> nextClass) {
        Intent intentlogin = new Intent(ShopDetailYellowActivity.this,
                LoginActivity.class);
        intentlogin.putExtra("HasNext", true);
        intentlogin.putExtra("NextClass", nextClass);
        startActivity(intentlogin);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llmoreback:
                finish();
                break;
            case R.id.btnmoreright:
                initPopWindow();
                break;
            case R.id.llAddress:
                // Before the fetch succeeds there is no address or coordinates to pass, so the tap
                // is ignored.
                if (shopBean == null) {
                    break;
                }
                // 导航定位
                Intent intentAddress = new Intent(ShopDetailYellowActivity.this,
                        LocationSourceActivity2.class);
                // Extra keys are spelled as they stand (shopadress, shopname, SHOP_LNG, SHOP_LAT),
                // so the receiving screen must use the same strings.
                intentAddress.putExtra("shopadress", shopBean.getAddress());
                intentAddress.putExtra("shopname", shopBean.getName());
                intentAddress.putExtra("SHOP_LNG", shopBean.getLng());
                intentAddress.putExtra("SHOP_LAT", shopBean.getLat());
                startActivity(intentAddress);
                break;
            // Tapping the popup's full-screen background closes the menu.
            case R.id.llPopupAll:
                popupWindow.dismiss();
                break;
            case R.id.llfeedback:
                // Logged-in users get their username URL-encoded into the feedback address so
                // special characters survive; others open the page without it. Either way the menu
                // closes afterwards.
                if (SharedPrefUtil.checkLogin(this)) {
                    Intent feedbackintent = new Intent(ShopDetailYellowActivity.this, UrlWebView.class);
                        feedbackintent.putExtra("url", "http://api.shop.example/feedback?username=" + Uri.encode(SharedPrefUtil.getUserBean(this).getUsername()));
                        feedbackintent.putExtra("title", "意见反馈");
                        startActivity(feedbackintent);
                } else {
                    Intent feedbackintent = new Intent(ShopDetailYellowActivity.this, UrlWebView.class);
                        feedbackintent.putExtra("url", "http://api.shop.example/feedback");
                        feedbackintent.putExtra("title", "意见反馈");
                        startActivity(feedbackintent);
                }
                popupWindow.dismiss();
                break;
            case R.id.llshare:
                Intent Uriintent = new Intent(ShopDetailYellowActivity.this, UrlWebView.class);
                Uriintent.putExtra("url", "http://api191.shop.example/invite/");
                Uriintent.putExtra("title", "邀请邻居");
                startActivity(Uriintent);
                popupWindow.dismiss();

                break;

            case R.id.llcollection:
                // Saving needs the user's token, so a logged-out user is sent to login instead;
                // the menu closes in both cases.
                if (SharedPrefUtil.checkLogin(this)) {
                    new LoadAddCollectTask(shopId).execute();
                } else {
                    Intent intent = new Intent(ShopDetailYellowActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                popupWindow.dismiss();

                break;
            case R.id.llCall:
                // Needs both a loaded shop and a non-blank phone number; otherwise the tap does
                // nothing.
                if (shopBean != null && !StringUtil.isBlank(shopBean.getPhone())) {
                    Intent intentPhone = new Intent();
                    // ACTION_DIAL only puts the number into the dialer; the user still has to
                    // place the call.
                    intentPhone.setAction(Intent.ACTION_DIAL);
                    intentPhone.setData(Uri.parse("tel:" + shopBean.getPhone()));
                    // Started for a result so that coming back from the dialer reaches
                    // onActivityResult with CALL.
                    startActivityForResult(intentPhone, CALL);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the dialer counts, whatever the result code. The report is posted 3000
        // ms later on a handler bound to the main thread and uses the current shopId.
        if (requestCode == CALL) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    new LoadCallShopTask(shopId).execute();
                }
            }, 3000);
        }
    }

    private void initPopWindow() {
        // Reuses the single popupView. Focusable plus a background drawable lets a touch outside
        // or the back key dismiss the window.
        popupWindow = new PopupWindow(this);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);

        popupWindow.setContentView(popupView);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored below the title bar and sized to match the parent in both directions.
        popupWindow.showAsDropDown(llTopTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the activity's trim handler to release memory at the moderate level while it is
        // torn down.
        onTrimMemory(TRIM_MEMORY_MODERATE);
    }

    /**
     * Fetches shop/view with the id in params[0] off the main thread; a SystemException leaves the
     * result null, which onPostExecute reports as a load failure.
     */
    class LoadShopViewTask extends
            AsyncTask<String, Void, JSONObject> {



        @Override
        protected JSONObject doInBackground(String... urls) {
            JSONObject result = null;
            try {
                List<PostParameter> nameValuePairs = new ArrayList<PostParameter>();
                nameValuePairs.add(new PostParameter("id", urls[0]));
                BusinessHelper helper = new BusinessHelper();
                result = helper.call("shop/view", nameValuePairs);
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
                    // Only a SUCCESS status fills the views and hides the progress bar. FAIL shows
                    // the server's msg, and any other status changes nothing.
                    if (result.getInt("status") == Constants.SUCCESS) {
                        // The shop object is turned back into text and parsed by fastjson into
                        // ShopBean; a missing shop key throws JSONException and ends in the catch
                        // below.
                        shopBean = JSON.parseObject(
                                result.getJSONObject("shop").toString(),
                                ShopBean.class);
                        fillData();
                        progressbar.setVisibility(View.GONE);


                    } else if (result.getInt("status") == Constants.FAIL) {
                        ToastUtil.showShort(ShopDetailYellowActivity.this,
                                result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ShopDetailYellowActivity.this, "数据加载失败",
                            Toast.LENGTH_SHORT).show();
                    Log.i("ProductListActivity", "JSONException");
                }

            } else {
                Toast.makeText(ShopDetailYellowActivity.this, "数据加载失败",
                        Toast.LENGTH_SHORT).show();
                Log.i("ProductListActivity", "result==null");
            }
        }
    }

    /**
     * Saves this shop for the logged-in user, together with the saved location id; the id is fixed
     * at construction, so execute() needs no parameters.
     */
    class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {
        private String id = null;

        protected LoadAddCollectTask(String id) {
            this.id = id;
        }



        @Override
        protected void onPreExecute() {
            // The loading dialog is created on first use and reused on later runs; onPostExecute
            // dismisses it before checking the result.
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(
                        ShopDetailYellowActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                object = new ShopHelper().addShop(
                        SharedPrefUtil.getToken(ShopDetailYellowActivity.this),
                        id,
                        SharedPrefUtil.getLocationId(ShopDetailYellowActivity.this));
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            if (result != null) {
                try {
                    // SUCCESS confirms the save and FAIL shows the server's msg; a null result or
                    // bad JSON shows the generic load-failure toast.
                    if (result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(ShopDetailYellowActivity.this, "收藏成功",
                                Toast.LENGTH_SHORT).show();

                    } else if (result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(ShopDetailYellowActivity.this,
                                result.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ShopDetailYellowActivity.this, "数据加载失败",
                            Toast.LENGTH_SHORT).show();
                    Log.i("ProductListActivity", "JSONException");
                }

            } else {
                Toast.makeText(ShopDetailYellowActivity.this, "数据加载失败",
                        Toast.LENGTH_SHORT).show();
                Log.i("ProductListActivity", "result==null");
            }

        }

    }

}
