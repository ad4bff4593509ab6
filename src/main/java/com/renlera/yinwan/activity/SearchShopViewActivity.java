/*
 * Searches shops by a stored name and shows the results one server page at a time in an
 * auto-loading list, opening a shop's page when a row is tapped. fillData clears the list and
 * starts LoadShopSearchTask for page 1, and each scroll-triggered onLoadMore schedules the next
 * page until the total page count reported by the server is reached. Each finished task appends
 * its shops to shopList, which MyListAdapter renders row by row, and pushes the result count to
 * the ProductShopSearchActivity instance. All fields are touched on the UI thread; only the HTTP
 * call runs in the background.
 */
package com.renlera.yinwan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.yinwan.R;
import com.renlera.yinwan.bean.ShopBean;
import com.renlera.yinwan.internet.PostParameter;
import com.renlera.yinwan.internet.SystemException;
import com.renlera.yinwan.util.BusinessHelper;
import com.renlera.yinwan.util.NetUtil;
import com.renlera.yinwan.util.SharedPrefUtil;
import com.renlera.yinwan.util.ShopCatgoryUtil;
import com.renlera.yinwan.util.StringUtil;
import com.renlera.yinwan.util.base.CommonApplication;
import com.renlera.yinwan.util.base.Constants;
import com.renlera.yinwan.util.base.UIBaseActivity;
import com.renlera.yinwan.view.CustomListView;
import com.renlera.yinwan.view.SizeCallback;
import com.litesuits.android.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按名称搜索商铺
 */
public class SearchShopViewActivity extends UIBaseActivity implements AdapterView.OnItemClickListener, CustomListView.OnLoadMoreListener {

    private Context mContext;
    private CustomListView cmlvShopList;
    private Handler mHandler;
    private LinearLayout llNoData;
    private TextView tvnodata;

    /**
     * Page number sent as query.begin; starts at 1 and is advanced by one for each extra page
     * loaded.
     */
    private int begin = 1;
    /**
     * Total page count taken from the last successful response's totalPage, used as the upper
     * bound for further loads.
     */
    private int total = 1;
    /**
     * Count of pages already requested, raised as soon as a load is scheduled rather than when it
     * completes.
     */
    private int totalLinShi = 1;

    /**
     * Backing list for the adapter; pages are appended in the order their responses arrive.
     */
    private List<ShopBean> shopList = new ArrayList<>();
    private MyListAdapter mylistAdapter;
    public SizeCallback mySizeCallback;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static SearchShopViewActivity searchshop = null;
    String sendMoney = "0";
    String sendSpeet = "尽快";

    public SizeCallback getMySizeCallback() {
        return mySizeCallback;
    }

    public void setMySizeCallback(SizeCallback mySizeCallback) {
        this.mySizeCallback = mySizeCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect_two_layout);
        searchshop = this;
        mContext = this;
        findView();
    }

    @Override
    protected void onDestroy() {
        // Clears the handle only if it still points here, so destroying an older instance does not
        // wipe a newer one's reference.
        if (searchshop == this) {
            searchshop = null;
        }
        super.onDestroy();
    }

    @Override
    public void findView() {
        super.findView();

        cmlvShopList = (CustomListView) findViewById(R.id.cmlvShopList);
        mylistAdapter = new MyListAdapter(mContext);
        cmlvShopList.setAdapter(mylistAdapter);
        cmlvShopList.setAutoLoadMore(true);
        cmlvShopList.setOnItemClickListener(this);
        cmlvShopList.setOnLoadListener(this);
        mHandler = new Handler();

        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        tvnodata = (TextView) findViewById(R.id.tvnodata);
    }

    @Override
    public void fillData() {
        super.fillData();
        if (NetUtil.checkNet(this)) {
            progressbar.setVisibility(View.VISIBLE);
            // Clears old results and redraws before the new search, so rows from a previous query
            // are not mixed in.
            if (!shopList.isEmpty()) {
                shopList.clear();
                mylistAdapter.notifyDataSetChanged();
            }
            // Resets paging so the search starts again at page 1; total keeps its old value until
            // the first response overwrites it.
            begin = 1;
            totalLinShi = 1;
            new LoadShopSearchTask(Constants.SEARCHNAME, begin).execute();
        } else {
            Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tapped position is reduced by one before indexing shopList, so list position 1 opens
        // the first shop.
        startActivity(ShopCatgoryUtil.checkShopBean(mContext, intent, shopList.get(position - 1)));
    }

    /**
     * Schedules the next page when fewer pages have been requested than the server reported; for
     * example, with total 3, the first call loads page 2, the second loads page 3 and the third
     * calls onNoLoadMore.
     */
    public void loadMoreData() {
        //不相等的时候 显示加载二页数据
        if (totalLinShi < total) {
            // The fetch runs after a 500 ms delay, and begin is raised inside the runnable, so it
            // changes only when the request actually starts.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    begin = begin + 1;
                    new LoadShopSearchTask(Constants.SEARCHNAME, begin).execute();
                }
            }, 500);
            // Raised immediately, so repeated scroll triggers during the delay cannot schedule
            // pages beyond total.
            totalLinShi++;
        } else {//相等的时候  不显示信息
            cmlvShopList.onNoLoadMore();
        }
    }

    public void NoloadMore() {

        cmlvShopList.onNoLoadMore();
    }

    public void loadComplete() {
        cmlvShopList.onLoadMoreComplete();
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    /**
     * Fetches one page of search results off the UI thread and merges them into the list on
     * completion.
     */
    class LoadShopSearchTask extends AsyncTask<String, Void, JSONObject> {
        private String name;
        /**
         * Snapshot of the page number at creation, independent of later changes to the activity's
         * begin field.
         */
        private int begin;

        public LoadShopSearchTask(String name, int begin) {
            this.name = name;
            this.begin = begin;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Posts the name, stored location id and coordinates, and page number to shop/search; a
         * SystemException is logged and leaves the result null.
         */
        @Override
        protected JSONObject doInBackground(String... arg0) {
            JSONObject json = null;
            try {
                List<PostParameter> paramList = new ArrayList<PostParameter>();
                paramList.add(new PostParameter("query.name", name));//参数：搜索名称
                paramList.add(new PostParameter("query.locationId", SharedPrefUtil.getLocationId(mContext)));//参数：位置信息
                paramList.add(new PostParameter("query.lat", SharedPrefUtil.getLat(mContext)));
                paramList.add(new PostParameter("query.lng", SharedPrefUtil.getLng(mContext)));
                paramList.add(new PostParameter("query.begin", begin));
                BusinessHelper business = new BusinessHelper();
                json = business.call("shop/search", paramList);
            } catch (SystemException e1) {
                e1.printStackTrace();
            }
            return json;
        }

        /**
         * Handles three outcomes: SUCCESS appends results, FAIL shows the empty message, and a
         * null result shows the no-signal toast. Any other status only ends the loading indicator.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Ends the load-more state first, whatever the outcome, so the list footer never stays
            // in loading mode.
            loadComplete();
            if (result != null) {
                try {
                    // On success the reported total count is pushed to the
                    // ProductShopSearchActivity instance, which must exist at this point.
                    if (result != null && result.getInt("status") == Constants.SUCCESS) {
                        //从JSONObject 对象中获取 key  得到 totalshop总数量
                        ProductShopSearchActivity.productshopsearch.updatePSNo("Shop", result.getString("total"));
                        List<ShopBean> shopBeans = ShopBean.constractList(result.getJSONArray("shops"));
                        shopList.addAll(shopBeans);
                        mylistAdapter.notifyDataSetChanged();
                        // A single-page result disables further load-more at once; with more
                        // pages, loadMoreData stops once totalLinShi reaches total.
                        total = result.getInt("totalPage");
                        if (total == 1) {
                            NoloadMore();
                        }
                        progressbar.setVisibility(View.GONE);
                        llNoData.setVisibility(View.GONE);
                    } else if (result != null && (result.getInt("status") == Constants.FAIL)) {
                        ProductShopSearchActivity.productshopsearch.updatePSNo("Shop", "0");
                        progressbar.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                        tvnodata.setText("暂无店铺");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result comes from a failed request in doInBackground and is reported as
                // no network.
                progressbar.setVisibility(View.GONE);
                Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Renders each shop in shopList with the recommended-shop row layout; the row count follows
     * shopList's size.
     */
    private class MyListAdapter extends BaseAdapter {
        private Context mContext;

        public MyListAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return shopList.size();
        }

        /**
         * Returns the position itself rather than a ShopBean; callers look rows up in shopList
         * directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        ShopBean shopBean;

        /**
         * Fills a recycled or new row, setting every visibility in both branches so a reused row
         * keeps no state from the shop it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.start_recommend_shop_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ivShopImg = (ImageView) convertView.findViewById(R.id.ivShopImg);
                viewHolder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
                viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
                viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
                viewHolder.tvSendPrice = (TextView) convertView.findViewById(R.id.tvSendPrice);
                viewHolder.RatingBar = (RatingBar) convertView.findViewById(R.id.RatingBar);
                viewHolder.ivISVip = (ImageView) convertView.findViewById(R.id.ivISVip);
                viewHolder.ivISPromotion = (ImageView) convertView.findViewById(R.id.ivISPromotion);
                viewHolder.ivISGroupon = (ImageView) convertView.findViewById(R.id.ivISGroupon);
                viewHolder.ivIsSend = (ImageView) convertView.findViewById(R.id.ivIsSend);
                viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            shopBean = shopList.get(position);
            viewHolder.tvShopName.setText(shopBean.getName());
            viewHolder.tvStartTime.setText(shopBean.getStartTime());
            viewHolder.tvEndTime.setText(shopBean.getEndTime());
            // Defaults used when the shop gives no minimum order price or delivery time.
            String sendMoney = "0";
            String sendSpeet = "尽快";
            if (!StringUtil.isBlank(shopBean.getSendPrice())) {
                sendMoney = shopBean.getSendPrice();
            }
            if (!StringUtil.isBlank(shopBean.getSpeedTime())) {
                sendSpeet = shopBean.getSpeedTime();
            }
            // Distance is shown only when a latitude is stored; otherwise a placeholder text
            // appears.
            if(!StringUtil.isBlank(SharedPrefUtil.getLat(mContext))){
            viewHolder.tvDistance.setText(shopBean.getDistance() + "km");
            }else{
                viewHolder.tvDistance.setText("暂无信息");
            }
            if (shopBean.getVip()) {
                viewHolder.ivISVip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivISVip.setVisibility(View.GONE);
            }
            if (shopBean.getPromotion()) {
                viewHolder.ivISPromotion.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivISPromotion.setVisibility(View.GONE);
            }
            if (shopBean.getGroupon()) {
                viewHolder.ivISGroupon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivISGroupon.setVisibility(View.GONE);
            }
            // Delivery is a string flag compared with "true"; only then are the delivery icon and
            // the price/time line shown.
            if (shopBean.getDeliver().equals("true")) {
                viewHolder.ivIsSend.setVisibility(View.VISIBLE);
                viewHolder.tvSendPrice.setVisibility(View.VISIBLE);
                viewHolder.tvSendPrice.setText(sendMoney + "元起送/" + sendSpeet + "分钟");
            } else {
                viewHolder.ivIsSend.setVisibility(View.GONE);
                viewHolder.tvSendPrice.setVisibility(View.GONE);
            }
            // The score string is parsed and truncated to a whole star, so "4.7" becomes 4; the
            // image is then loaded from the shop's image URL with "!small.jpg" appended.
            viewHolder.RatingBar.setRating((int) Float.parseFloat(shopBean.getScore()));
            ((CommonApplication) getApplicationContext()).getImgLoader().DisplayImage(shopBean.getImg() + "!small.jpg", viewHolder.ivShopImg);
            return convertView;
        }

    }

    /**
     * Caches a row's child views in its tag, so getView looks them up only when the row is first
     * inflated.
     */
    static class ViewHolder {
        ImageView ivShopImg;//商铺图片
        ImageView ivISVip;//贵宾
        ImageView ivISPromotion;//促销
        ImageView ivISGroupon;//团购

        ImageView ivIsSend;//送货
        TextView tvShopName;//店铺名称
        TextView tvStartTime;//开始营业时间
        TextView tvEndTime;//结束营业时间
        TextView tvSendPrice;//起送价格与送达时间
        RatingBar RatingBar;//商铺评分
        TextView tvDistance;//距离
    }
}
