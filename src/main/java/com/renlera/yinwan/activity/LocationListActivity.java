/*
 * Lists residential communities for the stored city page by page and saves the one the user taps
 * as the current location in shared preferences. onCreate starts LoadLocationSearchListTask for
 * page 1, and the list's load-more callback requests later pages. Each page is appended to
 * locationList, the same list the adapter displays. The first tap ever saves the location at once
 * through SelectLocation. Later taps go through ChangeLocation, which asks for confirmation and
 * clears the cart, cached lists and the category table first. Both paths save through
 * saveSharedPref and finish the screen, sometimes opening MainActivity first.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlera.yinwan.R;
import com.renlera.yinwan.adapter.LocationAdapter;
import com.renlera.yinwan.bean.AddressListBean;
import com.renlera.yinwan.bean.LocationBean;
import com.renlera.yinwan.bean.Topic;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.CustomSharedPref;
import com.renlera.yinwan.util.DataCleanManager;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomDialog;
import com.renlera.yinwan.view.CustomListView;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区列表页面
 */
public class LocationListActivity extends UIBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {
    private Context mContext;
    /**
     * Static handle to the live instance, set in initContext. onDestroy clears it only while it
     * still points at this instance, so destroying an older screen does not wipe a newer one's
     * reference.
     */
    public static LocationListActivity intence;
    private LinearLayout llBack;// 返回
    private LinearLayout llintetn;// 搜索边框
    private Button btnCityChange, btnReport;// 城市切换btn
    private static List<Topic> topiclist = new ArrayList<Topic>();// 话题列表

    /**
     * begin is the page sent as query.begin, starting at 1. total holds totalPage from the latest
     * response. totalLinShi counts pages requested so far. With totalPage 3, the first load-more
     * sees 1<3 and asks for page 2. The second sees 2<3 and asks for page 3. The third sees 3<3
     * and stops further loading.
     */
    private int begin = 1, total = 1, totalLinShi = 1;// 判断加载更多的变量
    private CustomListView cmlvSearchOne;// 列表
    /**
     * Passed to the adapter by reference, so appending to it and calling notifyDataSetChanged is
     * how new pages appear; onItemClick also indexes into it.
     */
    private List<LocationBean> locationList = new ArrayList<LocationBean>();// Body下方数据list
    private List<AddressListBean> addresslistList = new ArrayList<AddressListBean>();

    private TextView tvnolocation;
    private Handler mHandler;
    LocationAdapter locationAdapter;
    public static final int HOME_MINE_UPDATE_ADDRESS = 1;// 跟新地址簿
    /**
     * Read from the starting intent. When true, no MainActivity is launched after a choice, and
     * the flag is forwarded to the search screen.
     */
    private boolean isRegisterSelect = false;
    private String strchange = "切换小区，会清空您的购物车和最近浏览记录。", strbtnchange = "切换";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.location_list_layout);
        this.initContext();
        this.findview();
        locationList.clear();
        new LoadLocationSearchListTask(begin).execute();
    }

    @Override
    public void initContext() {
        intence = this;
        mContext = this;
        isRegisterSelect = getIntent().getBooleanExtra("isRegisterSelect", false);
    }

    private void findview() {
        super.findView();
        llBack = (LinearLayout) this.findViewById(R.id.llBack);
        llBack.setOnClickListener(this);
        btnCityChange = (Button) this.findViewById(R.id.btnCityChange);
        // Shows the stored city name, which is also the city sent with every search request.
        btnCityChange.setText(SharedPrefUtil.getCityName(mContext));
        btnCityChange.setOnClickListener(this);
        llintetn = (LinearLayout) this.findViewById(R.id.llintetn);
        llintetn.setOnClickListener(this);
        tvnolocation = (TextView) this.findViewById(R.id.tvnolocation);

        cmlvSearchOne = (CustomListView) this.findViewById(R.id.cmlvSearchOne);
        cmlvSearchOne.setAutoLoadMore(true);
        locationAdapter = new LocationAdapter(mContext, locationList);
        cmlvSearchOne.setAdapter(locationAdapter);
        cmlvSearchOne.setOnItemClickListener(this);
        cmlvSearchOne.setOnLoadListener(this);

        btnReport = (Button) this.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(this);

        mHandler = new Handler();
    }

    private void ChangeLocation(final LocationBean locationBean) {
        CustomDialog.Builder cbuilder = new CustomDialog.Builder(mContext);
        cbuilder.setTitle("提示").setMessage(strchange)
                .setPositiveButton(strbtnchange, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // On confirm the steps run in this order: reset the stored address book
                        // version to "0", clear the cart when logged in, and overwrite the cached
                        // lists under the keys list and addresslist. Then the home city is stored,
                        // the category table is dropped, and the new location is saved.
                        SharedPrefUtil.setAddressBookVersion(mContext, "0");
                        if (!StringUtil.isBlank(SharedPrefUtil.getToken(mContext))) {
                            // Fire-and-forget: the dialog closes and the activity finishes without
                            // waiting for this request, and its result is ignored.
                            new ClearCartTask().execute();// 清空购物车
                        }
                        CustomSharedPref.setData(mContext, "list", topiclist);
                        CustomSharedPref.setData(mContext, "addresslist", addresslistList);
                        SharedPrefUtil.sethomecity(mContext, SharedPrefUtil.getCityName(mContext));

                        DataCleanManager.deleteTableByDBName(mContext, "yinwan.db",
                                "t_categories");// 切换小区删除分类表
                        // Captures the city name before saveSharedPref replaces it with the chosen
                        // location's city.
                        Constants.endCityName = SharedPrefUtil.getCityName(mContext);
                        saveSharedPref(locationBean);
                        // MainActivity is started only outside register selection and only while
                        // isFistLogin is true; the screen finishes in every case.
                        if (!isRegisterSelect) {
                            if (SharedPrefUtil.isFistLogin(mContext)) {
                                Intent intent = new Intent(mContext, MainActivity.class);
                                startActivity(intent);
                            }
                        }
                        arg0.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        CustomDialog certificate = cbuilder.create();
        certificate.show();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Only the very first choice skips the confirmation dialog, because the flag is set before
        // saving. The list position is reduced by one, so position 1 maps to locationList index 0;
        // the code assumes position 0 is not a location row.
        if (SharedPrefUtil.isFistChangeLocation(mContext)) {
            SharedPrefUtil.setFistChangeLocation(mContext);
            SelectLocation(locationList.get(arg2 - 1));
        } else {
            ChangeLocation(locationList.get(arg2 - 1));
        }
    }

    /**
     * 选择小区
     */
    private void SelectLocation(final LocationBean locationBean) {
        Constants.endCityName = SharedPrefUtil.getCityName(mContext);
        saveSharedPref(locationBean);
        if (!isRegisterSelect) {
            if (SharedPrefUtil.isFistLogin(mContext)) {
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
            }
        }

        finish();
    }

    /**
     * Copies the chosen location into shared preferences. The province, city, company and district
     * objects must be present on the bean. The + "" concatenations store the text "null" for null
     * values. The city name is written before homecity reads it back, so homecity always ends up
     * equal to the new city.
     */
    private void saveSharedPref(LocationBean locationBean) {
        SharedPrefUtil.setprovinceId(mContext, locationBean.getProvince().getId() + "");
        SharedPrefUtil.setcityId(mContext, locationBean.getCity().getId() + "");
        SharedPrefUtil.setCityName(mContext, locationBean.getCity().getName() + "");
        SharedPrefUtil.sethomecity(mContext, SharedPrefUtil.getCityName(mContext) + "");
        SharedPrefUtil.setLocationId(mContext, locationBean.getId());
        SharedPrefUtil.setLocationName(mContext, locationBean.getName() + "");
        SharedPrefUtil.setLocationImg(mContext, locationBean.getImg() + "");
        SharedPrefUtil.setLocationId(mContext, locationBean.getId() + "");
        SharedPrefUtil.setLocationType(mContext, locationBean.getHouseNumber() + "");
        SharedPrefUtil.setLocationPhone(mContext, locationBean.getPhone() + "");

        SharedPrefUtil.setLocationSns(mContext, locationBean.getOpenSns() + "");

        SharedPrefUtil.setCompanyName(mContext, locationBean.getCompany().getName() + "");// 物业
        // 名称
        SharedPrefUtil.setCompanyId(mContext, locationBean.getCompany().getId() + "");// 物业
        // id
        SharedPrefUtil.setdistrictId(mContext, locationBean.getDistrict().getId());
    }

    // 不加载更多
    public void NoloadMore() {
        cmlvSearchOne.onNoLoadMore();
    }

    protected void loadMoreData() {

        // totalLinShi is increased at once rather than inside the delayed runnable, so a second
        // trigger within the 500 ms already sees the updated count and cannot request the same
        // page twice.
        if (totalLinShi < total) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    begin = begin + 1;
                    new LoadLocationSearchListTask(begin).execute();
                    // Marks loading finished as soon as the task has been started, not when its
                    // response arrives.
                    cmlvSearchOne.onLoadMoreComplete();
                }
            }, 500);
            totalLinShi++;
        } else {
            cmlvSearchOne.onNoLoadMore();
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    // 加载完成
    public void loadComplete() {
        cmlvSearchOne.onLoadMoreComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (intence == this) {
            intence = null;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:// 返回
                // Going back restores Constants.oldCityName as the stored city name when it is not
                // blank, so leaving without a choice undoes a city switch.
                if (!StringUtil.isBlank(Constants.oldCityName)) {
                    SharedPrefUtil.setCityName(mContext, Constants.oldCityName);
                }
                finish();
                break;
            case R.id.llintetn:// 搜索
                startActivity(new Intent(mContext, LocationSearchActivity.class).putExtra(
                        "isRegisterSelect", isRegisterSelect));
                break;
            case R.id.btnCityChange:// 切换城市
                Intent intent8 = new Intent(mContext, CityChangeActivity.class);
                startActivity(intent8);
                break;

            case R.id.btnReport:// 上报我的小区
                Intent intent9 = new Intent(mContext, UrlWebView.class);
                intent9.putExtra("url", "http://api198.community-service.example/location/report");
                intent9.putExtra("title", "上报我的小区");
                startActivity(intent9);
                break;
            default:
                break;
        }

    }

    class LoadLocationSearchListTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Captures the page number when the task is created, so each task requests the page it was
         * created for even if the outer begin changes later.
         */
        private int begin;

        protected LoadLocationSearchListTask(int begin) {
            this.begin = begin;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                List<PostParameter> postParameters = new ArrayList<PostParameter>();
                // The token is sent only when logged in. Latitude and longitude are sent together
                // only when both are stored; otherwise neither is sent.
                if (!StringUtil.isBlank(SharedPrefUtil.getToken(mContext)))
                    postParameters.add(new PostParameter("accessToken", SharedPrefUtil
                            .getToken(mContext)));
                if (!StringUtil.isBlank(SharedPrefUtil.getLat(mContext))
                        && !StringUtil.isBlank(SharedPrefUtil.getLng(mContext))) {
                    postParameters.add(new PostParameter("query.lat", SharedPrefUtil
                            .getLat(mContext)));
                    postParameters.add(new PostParameter("query.lng", SharedPrefUtil
                            .getLng(mContext)));
                }
                postParameters.add(new PostParameter("city", SharedPrefUtil.getCityName(mContext)));

                postParameters.add(new PostParameter("query.begin", begin));

                return new BusinessHelper().call("location/search", postParameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // On SUCCESS the page is appended and total is updated, then the progress bar
                    // and the empty-result text are hidden. On FAIL the empty-result text is
                    // shown. Other statuses leave the views unchanged, and parse exceptions are
                    // only logged.
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        List<LocationBean> temp = LocationBean.constractList(result
                                .getJSONArray("locations"));
                        locationList.addAll(temp);
                        total = result.getInt("totalPage");
                        // Only a single-page result turns loading off here; for more pages the
                        // counter in loadMoreData stops it. A totalPage of 0 stops it on the next
                        // load-more, because 1<0 is false.
                        if (total == 1) {
                            NoloadMore();
                        }
                        locationAdapter.notifyDataSetChanged();

                        progressbar.setVisibility(View.GONE);
                        tvnolocation.setVisibility(View.GONE);

                    } else if (result != null && result.getInt("status") == Constants.FAIL) {
                        progressbar.setVisibility(View.GONE);

                        tvnolocation.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            } else {
                progressbar.setVisibility(View.GONE);
                tvnolocation.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts cart/clear with the access token when one is stored; onPostExecute does nothing with
     * the response.
     */
    class ClearCartTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                List<PostParameter> postParameters = new ArrayList<PostParameter>();
                if (!StringUtil.isBlank(SharedPrefUtil.getToken(mContext)))
                    postParameters.add(new PostParameter("accessToken", SharedPrefUtil
                            .getToken(mContext)));

                return new BusinessHelper().call("cart/clear", postParameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
        }
    }

}
