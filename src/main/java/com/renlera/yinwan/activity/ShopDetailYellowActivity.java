/*
 * Loads one shop's details from the server by the id in the launching Intent and shows them, with
 * actions to dial the shop, open a map screen, start a chat, and use a popup menu to invite, send
 * feedback or favorite the shop. onCreate runs findView first, which reads the "shopId" and
 * "shopName" extras and wires every listener, then starts LoadShopViewTask with that id. Its
 * onPostExecute stores the parsed ShopBean in shopBean and calls fillData. The dial, map and chat
 * actions check shopBean for null, since it stays null until a load succeeds. When the dialer
 * returns, a delayed LoadCallShopTask is started for the same shop id.
 */
package com.renlera.yinwan.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.task.LoadCallShopTask;
import com.renlera.yinwan.task.LoadShopUsersTask;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.ToastUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.ProgressDialog;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailYellowActivity extends UIBaseActivity implements
        View.OnClickListener {
    private ImageView ivShopImg;
    private TextView tvShopName, tvShopCommentSize, tvCallSize, tvDescription,
            tvOpenTime, tvAddress;
    private String shopName;
    private LinearLayout llAddress, llCall, llPopupAll, llmoreback, llshare,
            llfeedback, llcollection, llTopTitle, llYChat;
    private TextView tvmoreleft, tvmorelew;
    private Button btnmoreright, btnRightMenu;
    /**
     * Null until LoadShopViewTask parses a successful response; fillData and several click cases
     * read it.
     */
    private ShopBean shopBean;
    /**
     * Inflated once in findView and reused as the content of every PopupWindow built by
     * initPopWindow, so its item listeners are attached only once.
     */
    private View popupView;
    private PopupWindow popupWindow;
    /**
     * Replaced in findView by the "shopId" extra, which getStringExtra returns as null when the
     * extra is absent.
     */
    private String shopId = "";
    /**
     * Request code that lets onActivityResult recognize the return from the dialer; it only needs
     * to differ from other request codes this activity uses.
     */
    private static final int CALL = 1209;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_yellow_layout);

        // Must run before the task is created, because it assigns shopId from the Intent.
        findView();
        // Without a network only a toast is shown; shopBean then stays null, so the dial, map and
        // chat actions do nothing.
        if (NetUtil.checkNet(this)) {
            new LoadShopViewTask().execute(shopId);
        } else {
            Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    public void findView() {
        super.findView();
        // 获取聊天按钮
        llYChat = (LinearLayout) findViewById(R.id.llYChat);
        llYChat.setOnClickListener(this);
        llTopTitle = (LinearLayout) findViewById(R.id.llTopTitle);
        // The popup menu layout is inflated here, before any popup exists, so the share, feedback
        // and favorite items already have listeners when it is first shown.
        popupView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.popup_more_layout, null);
        llshare = (LinearLayout) popupView.findViewById(R.id.llshare);
        llPopupAll = (LinearLayout) popupView.findViewById(R.id.llPopupAll);
        llshare.setOnClickListener(this);
        llPopupAll.setOnClickListener(this);
        // 意见反馈
        llfeedback = (LinearLayout) popupView.findViewById(R.id.llfeedback);
        llfeedback.setOnClickListener(this);
        // 收藏按钮
        llcollection = (LinearLayout) popupView.findViewById(R.id.llcollection);
        llcollection.setOnClickListener(this);
        // The passed name fills the title at once; fillData later overwrites it with the name from
        // the server.
        shopId = getIntent().getStringExtra("shopId");
        shopName = getIntent().getStringExtra("shopName");
        tvmoreleft = (TextView) findViewById(R.id.tvmoreleft);
        tvmoreleft.setText(shopName);
        btnmoreright = (Button) findViewById(R.id.btnmoreright);
        btnmoreright.setVisibility(View.GONE);
        btnRightMenu = (Button) findViewById(R.id.btnRightMenu);
        btnRightMenu.setVisibility(View.VISIBLE);
        btnRightMenu.setOnClickListener(this);
        llmoreback = (LinearLayout) findViewById(R.id.llmoreback);
        llmoreback.setOnClickListener(this);
        tvmorelew = (TextView) findViewById(R.id.tvmorelew);
        tvmorelew.setVisibility(View.VISIBLE);
        // Subtitle built from the stored location and company names, e.g. location "A" and company
        // "B" give "(A · B)".
        tvmorelew.setText("(" + SharedPrefUtil.getLocationName(this) + " · "
                + SharedPrefUtil.getCompanyName(this) + ")");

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

    @Override
    public void fillData() {
        super.fillData();
        ((CommonApplication) getApplicationContext()).getImgLoader()
                .DisplayImage(shopBean.getImg(), ivShopImg);
        shopName = shopBean.getName();
        tvShopName.setText(shopName);
        tvmoreleft.setText(shopName);
        // A blank description falls back to the placeholder text instead of the "提供：" prefix.
        if (!StringUtil.isBlank("" + shopBean.getDescription())) {
            tvDescription.setText("提供：" + shopBean.getDescription());
        } else {
            tvDescription.setText("暂无");
        }
        tvAddress.setText(shopBean.getAddress());
        tvShopCommentSize.setText("评论 " + shopBean.getProductCommentSize());
        tvCallSize.setText("拨打 " + shopBean.getCallCount());
        // Opening hours are joined with a tilde, e.g. start "09:00" and end "21:00" show
        // "09:00~21:00".
        tvOpenTime.setText(shopBean.getStartTime() + "~"
                + shopBean.getEndTime());
        tvAddress.setText(shopBean.getAddress());
    }

    public void fillProductData() {
        super.fillData();
    }

    /**
     * Opens login with HasNext set and the class to continue to, passed as a Serializable extra.
     */
    public void LoginAction(Class<?> nextClass) {
        Intent intentlogin = new Intent(this, LoginActivity.class);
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
            case R.id.llCall:
                if (shopBean != null) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it is started
                    // for a result so onActivityResult can report the call.
                    if (!StringUtil.isBlank(shopBean.getPhone())) {
                        Intent intentPhone = new Intent();
                        intentPhone.setAction(Intent.ACTION_DIAL);
                        intentPhone.setData(Uri.parse("tel:"
                                + shopBean.getPhone()));
                        startActivityForResult(intentPhone, CALL);
                    }
                }
                break;
            case R.id.llAddress:
                // The map screen gets the shop's name, address and coordinates as extras.
                if (shopBean != null) {
                    Intent intentAddress = new Intent(this,
                            LocationSourceActivity2.class);
                    intentAddress.putExtra("shopadress", shopBean.getAddress());
                    intentAddress.putExtra("shopname", shopBean.getName());
                    intentAddress.putExtra("SHOP_LNG", shopBean.getLng());
                    intentAddress.putExtra("SHOP_LAT", shopBean.getLat());
                    startActivity(intentAddress);
                }
                break;
            case R.id.btnRightMenu:
                // Each press builds a fresh PopupWindow around the shared popupView.
                initPopWindow();
                break;
            case R.id.llPopupAll:
                // These popup cases can only be clicked while a popup is showing, and that happens
                // after initPopWindow has assigned popupWindow.
                popupWindow.dismiss();
                break;
            case R.id.llshare:// 邀请邻居

                Intent Uriintent = new Intent(this, UrlWebView.class);
                Uriintent.putExtra("url",
                        "http://api.neighborhood.example/invite/");
                Uriintent.putExtra("title", "邀请邻居");
                startActivity(Uriintent);
                popupWindow.dismiss();
                break;
            case R.id.llfeedback:
                // A logged-in user's username is added to the feedback page as a query parameter;
                // otherwise the plain page is opened.
                if (SharedPrefUtil.checkLogin(this)) {
                    Intent feedbackintent = new Intent(this, UrlWebView.class);
                    feedbackintent.putExtra(
                            "url",
                            "http://api.neighborhood.example/feedback?username="
                                    + SharedPrefUtil.getUserBean(this)
                                    .getUsername());
                    feedbackintent.putExtra("title", "意见反馈");
                    startActivity(feedbackintent);
                } else {
                    Intent feedbackintent = new Intent(this, UrlWebView.class);
                    feedbackintent.putExtra("url",
                            "http://api.neighborhood.example/feedback");
                    feedbackintent.putExtra("title", "意见反馈");
                    startActivity(feedbackintent);
                }
                popupWindow.dismiss();
                break;
            case R.id.llcollection:
                // Favoriting needs a login; otherwise the login screen opens. The popup is
                // dismissed in both cases.
                if (SharedPrefUtil.checkLogin(this)) {
                    new LoadAddCollectTask(shopId).execute();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                popupWindow.dismiss();
                break;
            case R.id.llYChat:
                if (SharedPrefUtil.checkLogin(this)) {
                    if (shopBean != null) {
                        // The chat task gets the shop id as a string plus the shop image.
                        new LoadShopUsersTask(this, shopBean.getId() + "",
                                shopBean.getImg()).execute();
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the dialer's return triggers this. The result code is not checked, so the call is
        // reported after 3000 ms whatever the user did in the dialer.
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
        // Being focusable and having a background drawable let the popup take touches and close on
        // back or an outside touch.
        popupWindow = new PopupWindow(this);
        popupWindow.setFocusable(true);
        // Fills the screen and is anchored just below the title bar.
        popupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(llTopTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the activity to release memory at the moderate trim level as it is destroyed.
        onTrimMemory(TRIM_MEMORY_MODERATE);
    }

    /**
     * Posts to "favorite/shop" with the user's token, the shop id and the stored location id, and
     * shows the base class's progress dialog while the request runs.
     */
    class LoadAddCollectTask extends AsyncTask<String, Void, JSONObject> {
        private String id;

        protected LoadAddCollectTask(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created on first use and reused on later runs.
            if (pd == null) {
                pd = ProgressDialog.createLoadingDialog(
                        ShopDetailYellowActivity.this, "请稍后...");
            }
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("accessToken", SharedPrefUtil
                        .getToken(ShopDetailYellowActivity.this)));
                parameters.add(new PostParameter("id", id));
                parameters
                        .add(new PostParameter("favorite.location.id",
                                SharedPrefUtil
                                        .getLocationId(ShopDetailYellowActivity.this)));
                // A SystemException leaves result null, which onPostExecute reports as a failed
                // load.
                result = new BusinessHelper().call("favorite/shop",
                        parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (pd != null) {
                pd.dismiss();
            }
            // A null result shows the failure toast. Status SUCCESS shows the success toast, FAIL
            // shows the server's "msg", and any other status shows nothing. A missing key raises
            // JSONException, which also shows the failure toast.
            if (result != null) {
                try {
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        Toast.makeText(ShopDetailYellowActivity.this, "收藏成功",
                                Toast.LENGTH_SHORT).show();
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        Toast.makeText(ShopDetailYellowActivity.this,
                                result.getString("msg"),
                                Toast.LENGTH_SHORT).show();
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
     * Fetches "shop/view" with params[0], which onCreate passes as shopId.
     */
    class LoadShopViewTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject result = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("id", params[0]));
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
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        // The "shop" object is turned back into a string and mapped onto ShopBean
                        // by fastjson.
                        shopBean = JSON.parseObject(
                                result.getJSONObject("shop").toString(),
                                ShopBean.class);
                        fillData();
                        // The base class's progress bar is hidden only on success; on FAIL or an
                        // error it stays visible.
                        progressbar.setVisibility(View.GONE);
                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        ToastUtil
                                .showShort(ShopDetailYellowActivity.this, result
                                        .getString("msg"));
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
